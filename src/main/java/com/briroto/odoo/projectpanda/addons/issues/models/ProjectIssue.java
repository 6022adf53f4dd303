/*
 * Defines the local model for "project.issue" records: the columns kept for each issue, with their
 * labels, and which related models the many-to-one columns point at. Its content URI is built from
 * AUTHORITY, which the issues sync provider also returns as its authority, so queries on this
 * model's URI reach that provider.
 */
package com.briroto.odoo.projectpanda.addons.issues.models;

import android.content.Context;
import android.net.Uri;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OSelection;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OText;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

public class ProjectIssue extends OModel {
    /**
     * Shared with ProjectIssuesSyncProvider.authority(); changing it here changes both the URI and
     * the provider at once.
     */
    public static final String AUTHORITY =  App.APPLICATION_ID + ".core.provider.content.sync.project_issue";

    /**
     * The issue title is the only required column and is capped at 100 characters.
     */
    OColumn name = new OColumn("Issue", OVarchar.class).setSize(100).setRequired();
    /**
     * Each many-to-one column names the model its value refers to; the list screen looks the
     * related row up by this value.
     */
    OColumn user_id = new OColumn("Assigned to", ResUsers.class, OColumn.RelationType.ManyToOne);
    OColumn partner_id = new OColumn("Contact", ResPartner.class, OColumn.RelationType.ManyToOne);
    OColumn email_from = new OColumn("Email", OVarchar.class);
    OColumn project_id = new OColumn("Project", ProjectProject.class, OColumn.RelationType.ManyToOne);
    OColumn priority = new OColumn("Priority", OSelection.class);
    OColumn task_id = new OColumn("Task", ProjectTask.class, OColumn.RelationType.ManyToOne);
    OColumn stage_id = new OColumn("Stage", ProjectTaskType.class, OColumn.RelationType.ManyToOne);
    OColumn description = new OColumn("Private Note", OText.class);

    /**
     * The list fragment passes a null user here.
     */
    public ProjectIssue(Context context, OUser user) {
        super(context, "project.issue", user);
    }

    @Override
    public Uri uri() {
        // A CursorLoader given this URI queries the provider registered under AUTHORITY.
        return buildURI(AUTHORITY);
    }
}
