/*
 * Robolectric tests of the issue form with no network. Saving checks the name first and the
 * project second, and stores nothing until both are set. Picked project and customer are stored as
 * local row ids, and the customer's email follows the customer. View mode hides cards that have
 * nothing to show. open starts the activity with an _id extra for an existing issue and without
 * one for a new issue.
 */
package com.briroto.odoo.projectpanda;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.briroto.odoo.projectpanda.addons.issues.ProjectIssueDetails;
import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.briroto.odoo.projectpanda.TaskDetailsTest.text;
import static com.briroto.odoo.projectpanda.TestSupport.app;
import static com.briroto.odoo.projectpanda.TestSupport.insert;
import static com.briroto.odoo.projectpanda.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IssueDetailsTest {
    private int ann, acme, apollo;

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.signIn("http://127.0.0.1:9", 5, "Ann");
        // Ann's local row carries server id 5, the signed-in user id, so a new issue's user_id
        // resolves to this row.
        ann = insert(new ResUsers(app(), null), "name", "Ann", "id", 5);
        acme = insert(new ResPartner(app(), null), "name", "Acme", "email", "desk@acme.test");
        apollo = insert(new ProjectProject(app(), null), "name", "Apollo");
    }

    private static ProjectIssueDetails open(Intent intent) {
        return Robolectric.buildActivity(ProjectIssueDetails.class, intent).setup().get();
    }

    @Test
    public void createGuardsNameAndProjectAndStoresThePickedRelations() {
        ProjectIssueDetails screen = open(new Intent(app(), ProjectIssueDetails.class));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // With both fields empty, the name is checked first.
        assertEquals("Please enter issue.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edt_issue)).setText("Broken build");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Please select project.", ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave a row behind.
        assertEquals(0, new ProjectIssue(app(), null).select(null, null, null).size());

        // Position 1 is the first real entry, since Apollo and Acme are the only rows; position 0
        // clears the choice, as the next test shows.
        pick(screen, R.id.edt_project_name, 1);
        pick(screen, R.id.edt_issue_customer_name, 1);
        assertEquals("Acme", text(screen, R.id.edt_issue_customer_name));
        // Picking a customer fills the email field from the partner's email.
        assertEquals("desk@acme.test", text(screen, R.id.edt_issue_customer_email));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Issue created in local", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        ODataRow issue = new ProjectIssue(app(), null).select(null, null, null).get(0);
        assertEquals("Broken build", issue.getString("name"));
        // Relations are stored as local _id values, not server ids.
        assertEquals(apollo, issue.getInt("project_id"));
        assertEquals(acme, issue.getInt("partner_id"));
        assertEquals(ann, issue.getInt("user_id"));
        assertEquals("desk@acme.test", issue.getString("email_from"));
    }

    @Test
    public void clearingTheCustomerClearsTheEmail() {
        ProjectIssueDetails screen = open(new Intent(app(), ProjectIssueDetails.class));
        pick(screen, R.id.edt_issue_customer_name, 1);
        pick(screen, R.id.edt_issue_customer_name, 0);
        assertEquals("", text(screen, R.id.edt_issue_customer_name));
        assertEquals("", text(screen, R.id.edt_issue_customer_email));
    }

    @Test
    public void viewModeHidesTheEmptyCards() {
        // No partner, task or description is set, so those three cards are expected to be hidden.
        int issue = insert(new ProjectIssue(app(), null), "name", "Broken build", "project_id", apollo, "user_id", ann);
        ProjectIssueDetails screen = open(new Intent(app(), ProjectIssueDetails.class).putExtra("_id", issue));
        assertEquals("Broken build", text(screen, R.id.issue_name));
        assertEquals("Ann", text(screen, R.id.issue_assigned_to));
        assertEquals("Apollo", text(screen, R.id.project_name));
        assertEquals(View.GONE, screen.findViewById(R.id.customer_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.task_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.description_card).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.project_detail_card).getVisibility());
    }
}
