/*
 * End-to-end tests of saving with a network. Each test starts a Python server process, signs in
 * against it and mirrors server records into the local database with matching server ids. It then
 * drives the task or issue screen and reads back both the server and the local tables. Saves
 * finish in the background, so every check first waits with waitFor. The last test points the
 * account at a closed port to show that a failed save keeps the screen open and writes nothing
 * locally.
 */
package com.briroto.odoo.projectpanda;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;

import com.briroto.odoo.projectpanda.addons.issues.ProjectIssueDetails;
import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.addons.tasks.ProjectTaskDetails;
import com.briroto.odoo.projectpanda.addons.tasks.ProjectTaskWorkRow;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTaskWork;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.utils.OPreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import odoo.helper.ORecordValues;

import static com.briroto.odoo.projectpanda.TaskDetailsTest.addWorkLine;
import static com.briroto.odoo.projectpanda.TaskDetailsTest.sheet;
import static com.briroto.odoo.projectpanda.TestSupport.app;
import static com.briroto.odoo.projectpanda.TestSupport.insert;
import static com.briroto.odoo.projectpanda.TestSupport.pick;
import static com.briroto.odoo.projectpanda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Saves with a network, against the server stand-in (stubs/odoo_server.py) started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSaveTest {
    private Process server;
    private int annServerId, apollo, apolloServerId;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the process choose a free port; its first line of output ends with the
        // host:port it listens on, which is read next.
        server = new ProcessBuilder("python3", "stubs/odoo_server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String address = line.substring(line.lastIndexOf(' ') + 1);
        // The first sign-in uses user id 0 because Ann's server id is known only once she is
        // created; the second sign-in switches to it.
        TestSupport.signIn("http://" + address, 0, "Ann");
        annServerId = onServer(new ResUsers(app(), null), "name", "Ann");
        TestSupport.signIn("http://" + address, annServerId, "Ann");
        insert(new ResUsers(app(), null), "name", "Ann", "id", annServerId);
        apolloServerId = onServer(new ProjectProject(app(), null), "name", "Apollo");
        // Local copies keep the server id in "id", so the forms can send server ids for the local
        // rows they pick.
        apollo = insert(new ProjectProject(app(), null), "name", "Apollo", "id", apolloServerId);
        // The forms start in the stage with local id 1.
        insert(new ProjectTaskType(app(), null), "name", "New",
                "id", onServer(new ProjectTaskType(app(), null), "name", "New"));
        // No test picks a project, yet the server rows are expected under Apollo, so the forms
        // take their project from this preference.
        new OPreferenceManager(app()).putInt("select_project_id", apollo);
    }

    @After
    public void tearDown() {
        // Stops the server process so it does not outlive the test.
        server.destroy();
    }

    /**
     * fieldValues alternate name and value, for example "name", "Apollo"; the result is the server
     * id of the new record.
     */
    private static int onServer(OModel model, Object... fieldValues) {
        ORecordValues values = new ORecordValues();
        for (int i = 0; i < fieldValues.length; i += 2) {
            values.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return model.getServerDataHelper().createOnServer(values);
    }

    private static JSONObject read(OModel model, int id, String... fields) {
        return model.getServerDataHelper().read(id, Arrays.asList(fields));
    }

    /**
     * linesAndTimes holds triples of summary, hours and minutes, so "Sketch", "01", "30" adds a
     * 1.5-hour line. The screen opens without an intent, so it creates a new task.
     */
    private static ProjectTaskDetails saveNewTask(String... linesAndTimes) throws Exception {
        ProjectTaskDetails screen = Robolectric.buildActivity(ProjectTaskDetails.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_task_summary)).setText("Design");
        for (int i = 0; i < linesAndTimes.length; i += 3) {
            addWorkLine(screen, linesAndTimes[i], linesAndTimes[i + 1], linesAndTimes[i + 2]);
        }
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        return screen;
    }

    /**
     * The hours of the task's lines on the server, and those of its local lines, each as a set.
     */
    private static void assertLines(ODataRow task, Float... hours) throws Exception {
        ProjectTaskWork works = new ProjectTaskWork(app(), null);
        JSONArray lineIds = read(new ProjectTask(app(), null), task.getInt("id"), "work_ids").getJSONArray("work_ids");
        // Sets ignore line order but also merge equal hours, so two lines of the same length would
        // count once.
        HashSet<Float> server = new HashSet<>();
        for (int i = 0; i < lineIds.length(); i++) {
            server.add((float) read(works, lineIds.getInt(i), "hours").getDouble("hours"));
        }
        HashSet<Float> local = new HashSet<>();
        for (ODataRow line : task.getO2MRecord("work_ids").browseEach()) {
            local.add(line.getFloat("hours"));
        }
        assertEquals(new HashSet<>(Arrays.asList(hours)), server);
        assertEquals(server, local);
    }

    @Test
    public void taskCreatedAndEditedOnlineAgreesWithTheServer() throws Exception {
        ProjectTaskDetails screen = saveNewTask("Sketch", "01", "30", "Review", "00", "45");
        waitFor(screen::isFinishing);
        ProjectTask tasks = new ProjectTask(app(), null);
        ODataRow task = tasks.select(null, null, null).get(0);
        JSONObject onServer = read(tasks, task.getInt("id"), "name", "project_id", "effective_hours");
        assertEquals("Design", onServer.getString("name"));
        assertEquals(apolloServerId, onServer.getJSONArray("project_id").getInt(0));
        // Effective hours are the server's total of the two lines, 1.5 + 0.75.
        assertEquals(2.25, onServer.getDouble("effective_hours"), 0.001);
        assertLines(task, 1.5f, 0.75f);

        ProjectTaskDetails edit = Robolectric.buildActivity(ProjectTaskDetails.class,
                new Intent().putExtra("_id", task.getInt("_id"))).setup().get();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        ListAdapter lines = ((ListView) edit.findViewById(R.id.work_line_create_list_layout)).getAdapter();
        // Row order is not fixed, so the test finds which row is Sketch and treats the other as
        // Review.
        int sketch = ((ProjectTaskWorkRow) lines.getItem(0)).getWorkSummary().equals("Sketch") ? 0 : 1;
        sheet(edit, sketch, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_work_spent_hours)).setText("02");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // The second row action is used on Review; the final check of a single 2.5 line shows that
        // it removes the line.
        sheet(edit, 1 - sketch, 1);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor(edit::isFinishing);
        List<ODataRow> rows = tasks.select(null, null, null);
        // Editing must update the existing task, not add a second one.
        assertEquals(1, rows.size());
        assertLines(rows.get(0), 2.5f);
    }

    @Test
    public void issueCreatedOnlineKeepsItsCustomer() throws Exception {
        int acmeServerId = onServer(new ResPartner(app(), null), "name", "Acme");
        insert(new ResPartner(app(), null), "name", "Acme", "id", acmeServerId);
        ProjectIssueDetails screen = Robolectric.buildActivity(ProjectIssueDetails.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_issue)).setText("Broken build");
        // Position 1 selects Acme, the only partner.
        pick(screen, R.id.edt_issue_customer_name, 1);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor(screen::isFinishing);
        ProjectIssue issues = new ProjectIssue(app(), null);
        int serverId = issues.select(null, null, null).get(0).getInt("id");
        JSONObject onServer = read(issues, serverId, "partner_id", "project_id");
        // A ManyToOne read comes back as an [id, name] pair, so element 0 is the server id.
        assertEquals(acmeServerId, onServer.getJSONArray("partner_id").getInt(0));
        assertEquals(apolloServerId, onServer.getJSONArray("project_id").getInt(0));
    }

    @Test
    public void unreachableServerKeepsTheTaskScreenOpenAndStoresNothing() throws Exception {
        // Opening and closing a socket on port 0 yields a local port that nothing listens on any
        // more.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        TestSupport.signIn("http://127.0.0.1:" + socket.getLocalPort(), annServerId, "Ann");
        ProjectTaskDetails screen = saveNewTask();
        // The latest dialog closing marks the end of the failed save attempt.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, new ProjectTask(app(), null).select(null, null, null).size());
    }
}
