/*
 * Declares the "project.task.work" model for work entries logged against a task: a description, a
 * timestamp, the hours spent and the user who did the work. task_id is the many-to-one side that
 * ProjectTask.work_ids refers to through setRelatedColumn, so the two column names must keep
 * matching.
 */
package com.briroto.odoo.projectpanda.addons.tasks.models;

import android.content.Context;

import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.ODateTime;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OFloat;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

public class ProjectTaskWork extends OModel {
    OColumn task_id = new OColumn("Task", ProjectTask.class, OColumn.RelationType.ManyToOne);
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn date = new OColumn("Date", ODateTime.class);
    OColumn hours = new OColumn("Time Spent", OFloat.class);
    OColumn user_id = new OColumn("Done by", ResUsers.class, OColumn.RelationType.ManyToOne);

    public ProjectTaskWork(Context context, OUser user) {
        super(context, "project.task.work", user);
    }

}
