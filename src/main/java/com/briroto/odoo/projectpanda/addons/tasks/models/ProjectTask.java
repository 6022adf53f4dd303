/*
 * Declares the local model for "project.task" records. It holds a required summary of up to 100
 * characters, many-to-one links to a project, a stage and two users, dates, hour and progress
 * figures, and a one-to-many list of work entries. AUTHORITY is shared with
 * ProjectTasksSyncProvider, and uri() passes it to buildURI to form this model's content URI.
 * SearchM2OItemActivity reads the _id, id and name columns of this model and narrows them by
 * project_id.
 */
package com.briroto.odoo.projectpanda.addons.tasks.models;

import android.content.Context;
import android.net.Uri;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.ODate;
import com.briroto.odoo.projectpanda.core.orm.fields.types.ODateTime;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OFloat;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OSelection;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OText;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

public class ProjectTask extends OModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".core.provider.content.sync.project_task";
    OColumn name = new OColumn("Task Summary", OVarchar.class).setSize(100).setRequired();
    OColumn project_id = new OColumn("Project", ProjectProject.class, OColumn.RelationType.ManyToOne);
    /**
     * user_id and reviewer_id both point at ResUsers, so the picker serves both from the same user
     * list, under the User and ReviewerUser types.
     */
    OColumn user_id = new OColumn("Assigned to", ResUsers.class, OColumn.RelationType.ManyToOne);
    OColumn reviewer_id = new OColumn("Reviewer", ResUsers.class, OColumn.RelationType.ManyToOne);
    OColumn date_deadline = new OColumn("Deadline", ODate.class);
    OColumn description = new OColumn("Description", OText.class);
    /**
     * setRelatedColumn("task_id") names ProjectTaskWork.task_id as the back-reference, the
     * many-to-one column that pairs with this one-to-many list; renaming either column breaks the
     * pairing.
     */
    OColumn work_ids = new OColumn("Work done", ProjectTaskWork.class, OColumn.RelationType.OneToMany)
            .setRelatedColumn("task_id");
    OColumn priority = new OColumn("Priority", OSelection.class);
    OColumn date_start = new OColumn("Starting Date", ODateTime.class);
    OColumn date_end = new OColumn("Ending Date", ODateTime.class);
    OColumn date_last_stage_update = new OColumn("Last Stage Update", ODateTime.class);
    OColumn stage_id = new OColumn("Stage", ProjectTaskType.class, OColumn.RelationType.ManyToOne);
    OColumn progress = new OColumn("Working Time Progress (%)", OFloat.class);
    OColumn effective_hours = new OColumn("Hours Spent", OFloat.class);
    OColumn planned_hours = new OColumn("Initially Planned Hours", OFloat.class);
    OColumn remaining_hours = new OColumn("Remaining Hours", OFloat.class);
    OColumn total_hours = new OColumn("Total", OFloat.class);

    public ProjectTask(Context context, OUser user) {
        super(context, "project.task", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
