/*
 * Runs end-to-end flows offline through the start screen, the project detail screen and its
 * per-stage task and issue lists. setUp inserts two projects, two stages and three tasks, so each
 * list can be checked for filtering by both project and stage. MainActivity starts the picker for
 * result and passes the chosen project to ProjectDetailActivity. Its tasks and issues buttons add
 * a TabViewPagerFragment holding one TaskIssueListFragment per stage, and stagePage digs out the
 * page for a given stage. Results between activities are handed over by hand through the
 * Robolectric shadows, and list contents are polled with waitFor because the loaders fill them
 * asynchronously.
 */
package com.briroto.odoo.projectpanda;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.odoo.projectpanda.addons.issues.ProjectIssueDetails;
import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.addons.projects.ProjectDetailActivity;
import com.briroto.odoo.projectpanda.addons.projects.TaskIssueListFragment;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.addons.tasks.ProjectTaskDetails;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.utils.SearchM2OItemActivity;
import com.briroto.odoo.projectpanda.addons.utils.TabViewPagerFragment;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.support.list.OCursorListAdapter;
import com.briroto.odoo.projectpanda.core.utils.OPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static com.briroto.odoo.projectpanda.TestSupport.app;
import static com.briroto.odoo.projectpanda.TestSupport.insert;
import static com.briroto.odoo.projectpanda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Local row ids created in setUp and used by the tests to build intents and pick stage pages.
     */
    private int apollo, design, newStage, doneStage;

    @Before
    public void setUp() {
        TestSupport.offline();
        int acme = insert(new ResPartner(app(), null), "name", "Acme");
        // partner_id links Apollo to Acme, which the detail screen later shows as the customer.
        apollo = insert(new ProjectProject(app(), null), "name", "Apollo", "partner_id", acme);
        int zeus = insert(new ProjectProject(app(), null), "name", "Zeus");
        newStage = insert(new ProjectTaskType(app(), null), "name", "New");
        doneStage = insert(new ProjectTaskType(app(), null), "name", "Done");
        ProjectTask tasks = new ProjectTask(app(), null);
        // Design is the only Apollo task in stage New; its 1.4 effective and 7.5 planned hours
        // later render as "1/8 Hour(s)", i.e. each rounded to a whole hour.
        design = insert(tasks, "name", "Design", "project_id", apollo, "stage_id", newStage,
                "effective_hours", 1.4f, "planned_hours", 7.5f);
        // Elsewhere shares stage New but belongs to Zeus, so the Apollo New page must leave it
        // out; Shipped fills Apollo's Done stage.
        insert(tasks, "name", "Elsewhere", "project_id", zeus, "stage_id", newStage);
        insert(tasks, "name", "Shipped", "project_id", apollo, "stage_id", doneStage);
    }

    @Test
    public void startPicksAProjectAndOpensATaskOfAStage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity launches the picker for result while it is set up; the test captures that
        // intent and builds the picker itself.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchM2OItemActivity picker = Robolectric.buildActivity(SearchM2OItemActivity.class, pick).setup().get();
        // Position 0 is the leading empty row, so 1 is the first project by name.
        shadowOf((ListView) picker.findViewById(R.id.searchable_items)).performItemClick(1); // Apollo
        ShadowActivity pickerShadow = shadowOf(picker);
        // Feeding the picker's result back makes MainActivity start ProjectDetailActivity for
        // result.
        shadowOf(main).receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());

        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        // The project travels as its local id under _id.
        assertEquals(apollo, details.getIntExtra("_id", 0));
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, details).setup().get();
        assertEquals("Apollo", ((TextView) detail.findViewById(R.id.project_name)).getText().toString());
        assertEquals("Acme", ((TextView) detail.findViewById(R.id.project_customer)).getText().toString());

        // The tasks button adds the stage pager; stagePage then waits until the New stage page
        // exists.
        detail.findViewById(R.id.project_tasks).performClick();
        ListView list = stagePage(detail, newStage).findViewById(R.id.listview);
        // The loader fills the list off the main thread, so the test polls until Design's single
        // row arrives.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Design", ((TextView) row.findViewById(R.id.task_summary)).getText().toString());
        assertEquals("Apollo", ((TextView) row.findViewById(R.id.task_project)).getText().toString());
        assertEquals("1/8 Hour(s)", ((TextView) row.findViewById(R.id.task_time_spent)).getText().toString());

        // A row click starts ProjectTaskDetails with a plain startActivity, passing the task's
        // local id under _id.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProjectTaskDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(design, open.getIntExtra("_id", 0));

        // Back from the details shows the picker again; leaving the picker ends the app.
        shadowOf(main).receiveResult(details, 0, null);
        // A result code of 0 from the details screen makes MainActivity open the picker again
        // rather than finish.
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchM2OItemActivity.class.getName(), again.getComponent().getClassName());
        // Cancelling that picker, result code 0 with no data, is what finishes MainActivity.
        shadowOf(main).receiveResult(again, 0, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyIssueStageFloatingButtonAndBack() throws Exception {
        // Starts the details screen directly with Apollo's id, bypassing MainActivity.
        Intent intent = new Intent(app(), ProjectDetailActivity.class).putExtra("_id", apollo);
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.project_issues).performClick();
        // No issues were inserted, so the Done page of the issue pager is empty.
        View page = stagePage(detail, doneStage);
        ListView list = page.findViewById(R.id.listview);
        // The adapter counts 0 until the loader hands it a cursor.
        waitFor(() -> ((OCursorListAdapter) list.getAdapter()).getCursor() != null);
        // With the cursor in place a count of 0 means truly empty, not still loading.
        assertEquals(0, list.getAdapter().getCount());
        // Advances the main looper clock by 500 ms so any delayed posts that switch in the empty
        // state have run before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, page.findViewById(R.id.customer_no_items).getVisibility());
        assertEquals("No Issues Found !", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The empty placeholder replaces the swipe-refresh list rather than overlaying it.
        assertEquals(View.GONE, page.findViewById(R.id.swipe_container).getVisibility());

        // The floating button stores the project id in the select_project_id preference and starts
        // ProjectIssueDetails with no extras, so the create form must read the project from
        // preferences.
        page.findViewById(R.id.fabButton).performClick();
        assertEquals(apollo, new OPreferenceManager(app()).getInt("select_project_id", -1));
        Intent create = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProjectIssueDetails.class.getName(), create.getComponent().getClassName());
        assertEquals(null, create.getExtras());

        // Back pops the pager instead of finishing, restoring the title, the tasks button and a
        // single fragment.
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Project Details", detail.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.project_tasks).getVisibility());
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void upFromTheListShowsTheDetailsAndUpFromTheDetailsEndsTheScreen() {
        Intent intent = new Intent(app(), ProjectDetailActivity.class).putExtra("_id", apollo);
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.project_tasks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first Up press only pops the pager, and the second, from the details view, finishes
        // the activity.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Project Details", detail.getSupportActionBar().getTitle().toString());
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailsStartedWithoutExtrasOrRecreatedOpenTheListsAndGoBack() {
        // Without an _id extra the screen still builds and can open its lists.
        ProjectDetailActivity bare = Robolectric.buildActivity(ProjectDetailActivity.class).setup().get();
        bare.findViewById(R.id.project_tasks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two fragments: the details fragment and the pager added on top.
        assertEquals(2, bare.getSupportFragmentManager().getFragments().size());

        Intent intent = new Intent(app(), ProjectDetailActivity.class).putExtra("_id", apollo);
        ActivityController<ProjectDetailActivity> screen = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup();
        screen.get().findViewById(R.id.project_tasks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the pager is restored with the details fragment, and Back still pops it
        // rather than finishing.
        ProjectDetailActivity detail = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, detail.getSupportFragmentManager().getFragments().size());
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
        // The issues list can be opened again after that pop, so the restored buttons stay wired.
        detail.findViewById(R.id.project_issues).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, detail.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void reusedRowsShowTheProjectAndPictureOfTheirOwnRecord() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG, Base64-encoded, serves as Ann's image_small so a row has a real picture to
        // decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ResUsers users = new ResUsers(app(), null);
        int pictured = insert(users, "name", "Ann", "image_small", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        int plain = insert(users, "name", "Bob");
        // Shipped has no date_start, so this date decides the order of the two Done tasks.
        insert(new ProjectTask(app(), null), "name", "Assigned", "project_id", apollo, "stage_id", doneStage,
                "user_id", pictured, "date_start", "2026-01-02 10:00:00"); // listed before "Shipped"
        ProjectIssue issues = new ProjectIssue(app(), null);
        // Pictured and Plain differ only in the assignee, one with a picture and one without.
        insert(issues, "name", "Pictured", "project_id", apollo, "stage_id", doneStage, "user_id", pictured);
        insert(issues, "name", "Plain", "project_id", apollo, "stage_id", doneStage, "user_id", plain);
        Intent intent = new Intent(app(), ProjectDetailActivity.class).putExtra("_id", apollo);
        // The same reused-row checks run on the task list and then on the issue list.
        for (String type : new String[]{"task", "issue"}) {
            ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
            detail.findViewById(type.equals("task") ? R.id.project_tasks : R.id.project_issues).performClick();
            ListView list = stagePage(detail, doneStage).findViewById(R.id.listview);
            // Each Done page holds two rows: Assigned and Shipped for tasks, Pictured and Plain
            // for issues.
            waitFor(() -> list.getAdapter().getCount() == 2);
            OCursorListAdapter adapter = (OCursorListAdapter) list.getAdapter();
            int image = type.equals("task") ? R.id.task_member_image : R.id.issue_member_image;
            // The view first shows a record without project or user.
            View row = adapter.getView(0, null, list);
            // The cursor has only a name column, so binding it leaves the row without a project or
            // user and the member image hidden.
            MatrixCursor loose = new MatrixCursor(new String[]{"name"});
            loose.addRow(new Object[]{"Loose"});
            loose.moveToFirst();
            adapter.bindView(row, app(), loose);
            assertEquals(View.GONE, row.findViewById(image).getVisibility());

            // getView with the same row must reuse it and rebind record 0, turning the image and
            // project back on instead of keeping the stale hidden state.
            assertEquals(row, adapter.getView(0, row, list));
            assertEquals(View.VISIBLE, row.findViewById(image).getVisibility());
            assertNotNull(picture(row, image));
            if (type.equals("task")) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.task_project).getVisibility());
                assertEquals("Apollo", ((TextView) row.findViewById(R.id.task_project)).getText().toString());
            } else {
                // Rebinding the row that showed Pictured's picture with Plain must clear the
                // drawable, not leave the previous user's image in place.
                adapter.getView(1, row, list);
                assertEquals("Plain", ((TextView) row.findViewById(R.id.issue_summary)).getText().toString());
                assertNull(picture(row, image));
            }
        }
    }

    /**
     * Returns null when the ImageView holds no drawable, so tests can tell a cleared picture from
     * a shown one.
     */
    private static Bitmap picture(View row, int imageId) {
        Drawable drawable = ((ImageView) row.findViewById(imageId)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * The pager's page for that stage.
     */
    private static View stagePage(ProjectDetailActivity detail, int stageId) throws Exception {
        // Lets the fragment transaction started by the button commit before the fragment list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TabViewPagerFragment pager = null;
        // Keeps the last TabViewPagerFragment found among the activity's fragments.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabViewPagerFragment) {
                pager = (TabViewPagerFragment) fragment;
            }
        }
        final TabViewPagerFragment tabs = pager;
        final Fragment[] page = new Fragment[1];
        // Polls, since a stage page may not exist or have a view yet; a page qualifies only once
        // its view is built and its stage_id argument matches.
        waitFor(() -> {
            for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                if (fragment instanceof TaskIssueListFragment && fragment.getView() != null
                        && fragment.getArguments().getInt("stage_id") == stageId) {
                    page[0] = fragment;
                }
            }
            return page[0] != null;
        });
        return page[0].getView();
    }
}
