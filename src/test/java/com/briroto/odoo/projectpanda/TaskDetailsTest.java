/*
 * Exercises the task detail screen offline in create, view and edit modes, signed in as Ann with
 * server id 5. setUp inserts the users Ann and Bob and the project Apollo. Static helpers open the
 * screen with or without a local _id, read text fields, fill the add-work-line dialog, and tap
 * entries in the bottom sheet each work line opens. Saving goes through the menu_save item, and
 * the results are checked in the local ProjectTask and ProjectTaskWork tables, including the
 * work_ids one-to-many relation.
 */
package com.briroto.odoo.projectpanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.odoo.projectpanda.addons.issues.ProjectIssueDetails;
import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.tasks.ProjectTaskDetails;
import com.briroto.odoo.projectpanda.addons.tasks.ProjectTaskWorkRow;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTaskWork;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.utils.OPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.briroto.odoo.projectpanda.TestSupport.app;
import static com.briroto.odoo.projectpanda.TestSupport.insert;
import static com.briroto.odoo.projectpanda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {
    /**
     * Local row ids from setUp; ann and bob differ from the server ids 5 and 6 stored in their
     * "id" column.
     */
    private int ann, bob, apollo;

    @Before
    public void setUp() {
        TestSupport.offline();
        // The signed-in user id 5 equals Ann's "id" column, which is why new tasks default their
        // assignee, reviewer and work-line owner to Ann.
        TestSupport.signIn("http://127.0.0.1:9", 5, "Ann");
        ann = insert(new ResUsers(app(), null), "name", "Ann", "id", 5);
        bob = insert(new ResUsers(app(), null), "name", "Bob", "id", 6);
        apollo = insert(new ProjectProject(app(), null), "name", "Apollo");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so any id in the activity window can be read.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * A null taskId leaves _id out and opens an empty create form; otherwise the Integer is
     * unboxed into an int extra.
     */
    static ProjectTaskDetails open(Integer taskId) {
        Intent intent = new Intent(app(), ProjectTaskDetails.class);
        if (taskId != null) {
            intent.putExtra("_id", (int) taskId);
        }
        return Robolectric.buildActivity(ProjectTaskDetails.class, intent).setup().get();
    }

    /**
     * Fills the add work line dialog and saves it.
     */
    static void addWorkLine(ProjectTaskDetails screen, String summary, String hours, String minutes) throws Exception {
        screen.findViewById(R.id.btnAddWorkLine).performClick();
        // The button shows an AlertDialog, taken here as the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_work_summary)).setText(summary);
        ((EditText) dialog.findViewById(R.id.edt_work_spent_hours)).setText(hours);
        ((EditText) dialog.findViewById(R.id.edt_work_spent_minutes)).setText(minutes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button saves the line, and the test waits until the dialog is dismissed
        // before going on.
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Taps a work line of the form and then an entry of its bottom sheet.
     */
    static void sheet(ProjectTaskDetails screen, int line, int entry) {
        // Clicking a work line opens a sheet whose content holds a ListView of actions; in these
        // tests entry 0 edits the line and entry 1 removes it.
        shadowOf((ListView) screen.findViewById(R.id.work_line_create_list_layout)).performItemClick(line);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup content = sheet.findViewById(android.R.id.content);
        shadowOf((ListView) content.getChildAt(0)).performItemClick(entry);
    }

    @Test
    public void createFormGuardsTheSummaryAndStoresTheTaskWithItsWorkLine() throws Exception {
        // The preset project preference is what fills Apollo into the create form, as the floating
        // button does in the project screen.
        new OPreferenceManager(app()).putInt("select_project_id", apollo);
        ProjectTaskDetails screen = open(null);
        assertEquals("Apollo", text(screen, R.id.edt_project_name));
        assertEquals("Ann", text(screen, R.id.edt_task_assigned_to));
        assertEquals("Ann", text(screen, R.id.edt_task_reviewer));

        // Saving with an empty summary only shows a toast, and the table stays empty.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Please enter task summary.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ProjectTask(app(), null).select(null, null, null).size());

        ((EditText) screen.findViewById(R.id.edt_task_summary)).setText("Design");
        // "01" hours and "30" minutes are stored as 1 + 30/60 = 1.5 hours.
        addWorkLine(screen, "Sketch", "01", "30");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Task created in local", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The table held nothing before this save, so row 0 is the new task.
        ODataRow task = new ProjectTask(app(), null).select(null, null, null).get(0);
        assertEquals("Design", task.getString("name"));
        assertEquals(apollo, task.getInt("project_id"));
        assertEquals(ann, task.getInt("user_id"));
        List<ODataRow> lines = task.getO2MRecord("work_ids").browseEach();
        assertEquals(1, lines.size());
        assertEquals("Sketch", lines.get(0).getString("name"));
        assertEquals(1.5f, lines.get(0).getFloat("hours"), 0.001f);
        // The work line is owned by the signed-in user, Ann.
        assertEquals(ann, lines.get(0).getInt("user_id"));
    }

    @Test
    public void datePickersFillTheFieldsAndRefuseAnEndBeforeTheStart() {
        ProjectTaskDetails screen = open(null);
        // DatePickerDialog months are zero-based, so month 1 day 3 is February 3, shown month
        // first as "02/03/2026 09:15:00".
        pickDateTime(screen, R.id.edt_task_create_start_date, 2026, 1, 3, 9, 15);
        assertEquals("02/03/2026 09:15:00", text(screen, R.id.edt_task_create_start_date));
        pickDateTime(screen, R.id.edt_task_end_date, 2026, 1, 3, 17, 0);
        assertEquals("02/03/2026 17:00:00", text(screen, R.id.edt_task_end_date));

        // The end date is set to January 31 (month 0), before the February 3 start; after only the
        // date is confirmed the toast appears and the field is cleared.
        screen.findViewById(R.id.edt_task_end_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 31);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Task end-date must be greater than task start-date", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.edt_task_end_date));
    }

    /**
     * Confirming the date opens the time dialog, so the looper is idled between the two steps and
     * again after the time is set.
     */
    private static void pickDateTime(ProjectTaskDetails screen, int field, int year, int month, int day, int hour,
                                     int minute) {
        screen.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewModeHidesMissingFieldsAndEditModeFillsTheForm() {
        // Reviewer, deadline, end date and work lines are left unset so view mode must hide or
        // dash them.
        int task = insert(new ProjectTask(app(), null), "name", "Design", "project_id", apollo, "user_id", bob,
                "description", "Draw it", "planned_hours", 7.5f, "date_start", "2026-01-02 10:00:00");
        ProjectTaskDetails screen = open(task);
        assertEquals("Design", text(screen, R.id.task_name));
        assertEquals("Apollo", text(screen, R.id.project_name));
        assertEquals("Bob", text(screen, R.id.task_assigned_to));
        assertEquals("Draw it", text(screen, R.id.description));
        // 7.5 planned hours shows as "07:30 Hrs" and later splits into the "07" and "30" edit
        // fields.
        assertEquals("07:30 Hrs", text(screen, R.id.initially_planned_hours));
        // A missing end date shows "-", while the reviewer and deadline rows disappear entirely.
        assertEquals("-", text(screen, R.id.task_end_date));
        assertEquals(View.GONE, screen.findViewById(R.id.reviewer_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.deadline_date_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_work_lines_layout).getVisibility());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        assertEquals("Design", text(screen, R.id.edt_task_summary));
        assertEquals("Bob", text(screen, R.id.edt_task_assigned_to));
        assertEquals("07", text(screen, R.id.edt_task_planned_hours));
        assertEquals("30", text(screen, R.id.edt_task_planned_minutes));
        assertEquals("Draw it", text(screen, R.id.edt_task_description));
    }

    @Test
    public void taskAndIssueStayInEditModeWhenRecreated() {
        int task = insert(new ProjectTask(app(), null), "name", "Design", "project_id", apollo);
        int issue = insert(new ProjectIssue(app(), null), "name", "Broken build", "project_id", apollo);
        // The same edit-mode recreate check runs on the task screen and on the issue screen.
        ActivityController<?>[] screens = {
                Robolectric.buildActivity(ProjectTaskDetails.class, new Intent(app(), ProjectTaskDetails.class).putExtra("_id", task)).setup(),
                Robolectric.buildActivity(ProjectIssueDetails.class, new Intent(app(), ProjectIssueDetails.class).putExtra("_id", issue)).setup()};
        int[] forms = {R.id.taskCreateOrEditScrollView, R.id.issueCreateOrEditDetailScrollView};
        for (int i = 0; i < screens.length; i++) {
            screens[i].get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
            // Recreating after switching to edit must come back with the edit form visible and the
            // save item shown.
            Activity screen = screens[i].recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, screen.findViewById(forms[i]).getVisibility());
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.menu_save).isVisible());
        }
    }

    @Test
    public void workLinesSortEditWithTheirDateAndOnlyTheirOwnerMayChangeThem() throws Exception {
        int task = insert(new ProjectTask(app(), null), "name", "Design");
        ProjectTaskWork works = new ProjectTaskWork(app(), null);
        // Dates are January, March and February, so the list, sorted newest first, should read
        // New, Bobs, Old.
        int old = insert(works, "name", "Old", "task_id", task, "user_id", ann, "hours", 1f, "date", "2026-01-01 08:00:00");
        insert(works, "name", "New", "task_id", task, "user_id", ann, "hours", 2f, "date", "2026-03-01 08:00:00");
        insert(works, "name", "Bobs", "task_id", task, "user_id", bob, "hours", 3f, "date", "2026-02-01 08:00:00");
        ProjectTaskDetails screen = open(task);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        ListView list = screen.findViewById(R.id.work_line_create_list_layout);
        String[] order = new String[3];
        for (int i = 0; i < 3; i++) {
            order[i] = ((ProjectTaskWorkRow) list.getAdapter().getItem(i)).getWorkSummary();
        }
        assertEquals("New,Bobs,Old", String.join(",", order));

        sheet(screen, 1, 0);
        assertEquals("Access Denied", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // The edit dialog must prefill the same date string the list row shows.
        String shownDate = ((ProjectTaskWorkRow) list.getAdapter().getItem(0)).getDate();
        sheet(screen, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit Work Line", shadowOf(edit).getTitle().toString());
        assertEquals("New", text(edit.getWindow().getDecorView(), R.id.edt_work_summary));
        assertEquals(shownDate, text(edit.getWindow().getDecorView(), R.id.edt_work_date));
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        sheet(screen, 2, 1);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Task updated in local", ShadowToast.getTextOfLatestToast());
        assertEquals(null, works.browse(old));
        assertEquals(2, new ProjectTask(app(), null).browse(task).getO2MRecord("work_ids").browseEach().size());
    }
}
