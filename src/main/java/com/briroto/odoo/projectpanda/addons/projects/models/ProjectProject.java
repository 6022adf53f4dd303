/*
 * Declares the columns of the local project table: a name of up to 100 characters and a
 * many-to-one customer stored as a ResPartner local id. OModel reads these fields by reflection
 * and names the columns after them.
 */
package com.briroto.odoo.projectpanda.addons.projects.models;

import android.content.Context;
import android.net.Uri;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

/**
 * Local copy of the server's "project.project" model, exposed through ProjectsSyncProvider.
 */
public class ProjectProject extends OModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".core.provider.content.sync.project_project";
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100);
    OColumn partner_id = new OColumn("Customer", ResPartner.class, OColumn.RelationType.ManyToOne);

    public ProjectProject(Context context, OUser user) {
        super(context, "project.project", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
