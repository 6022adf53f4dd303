/*
 * Declares the local model for "project.category" records with two text columns, name and
 * display_name, each capped at 100 characters. uri() passes AUTHORITY, the same string
 * ProjectCategoriesSyncProvider returns, to buildURI to form this model's content URI.
 */
package com.briroto.odoo.projectpanda.addons.tasks.models;

import android.content.Context;
import android.net.Uri;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

public class ProjectCategory extends OModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".core.provider.content.sync.project_category";
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100);
    OColumn display_name = new OColumn("Display Name", OVarchar.class).setSize(100);

    public ProjectCategory(Context context, OUser user) {
        super(context, "project.category", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
