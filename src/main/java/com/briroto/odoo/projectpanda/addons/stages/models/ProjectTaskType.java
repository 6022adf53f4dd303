/*
 * Declares the stage table with one name column of up to 100 characters. Its rows, ordered by _id,
 * become the tabs of TabViewPagerFragment.
 */
package com.briroto.odoo.projectpanda.addons.stages.models;

import android.content.Context;
import android.net.Uri;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

/**
 * Local copy of the server's "project.task.type" model: the stages of tasks and issues, exposed
 * through ProjectTaskTypesSyncProvider.
 */
public class ProjectTaskType extends OModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".core.provider.content.sync.project_task_type";
    OColumn name = new OColumn("Stage Name", OVarchar.class).setSize(100);

    public ProjectTaskType(Context context, OUser user) {
        super(context, "project.task.type", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
