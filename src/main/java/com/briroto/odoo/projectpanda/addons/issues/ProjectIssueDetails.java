/*
 * Shows one project issue, either read-only or as a create/edit form, and saves changes locally or
 * to the server. onCreate calls setUpArguments, which loads the local row named by the "_id" extra
 * and then calls initForm. initForm chooses between the read-only layout (setIssueDetails) and the
 * form (initializeControls). Relation fields open SearchM2OItemActivity, and onActivityResult
 * writes the chosen ids back into the shared id fields, where -1 means nothing is selected. Saving
 * builds OValues from those fields. When online, ProjectIssueOperation sends them to the server;
 * offline, they are inserted or updated in the local table.
 */
package com.briroto.odoo.projectpanda.addons.issues;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.utils.SearchM2OItemActivity;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.orm.OValues;
import com.briroto.odoo.projectpanda.core.support.OUser;
import com.briroto.odoo.projectpanda.core.utils.OActionBarUtils;
import com.briroto.odoo.projectpanda.core.utils.OPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.List;

import odoo.helper.ORecordValues;

/**
 * Implements View.OnClickListener so that the customer, assigned user, project and task text views
 * can each launch the relation search screen.
 */
public class ProjectIssueDetails extends AppCompatActivity implements View.OnClickListener {

    private Bundle extras;
    private Menu mMenu;
    /**
     * Bundle key under which onSaveInstanceState stores mEditMode, so a recreated activity reopens
     * in the same mode.
     */
    private final String KEY_MODE = "key_edit_mode";
    /**
     * Local row of the issue being shown or edited. It is null when creating. Both the offline and
     * online save paths test it to choose between the "created" and "updated" messages, and the
     * online path also uses it to choose server create or update.
     */
    private ODataRow record = null;
    /**
     * True while the form is shown. Read by initForm and toggleMenuItem to decide which layout and
     * which menu items are visible.
     */
    private boolean mEditMode = false;
    private ScrollView scrollProjectIssueDetail;
    private EditText edtIssue;
    private EditText edtDescription;
    private EditText edtCustomerEmail;
    private TextView edtCustomer;
    private TextView edtAssignedTo;
    private TextView edtProject;
    private TextView edtTask;
    private RatingBar issueRating;
    private ActionBar actionBar;
    private App app;
    /**
     * All the id fields below use -1 to mean "no selection". At save time the -1 turns into false
     * in the values.
     */
    private int projectIssueLocalId = -1;
    private int customerId = -1;
    private int assignedUserId = -1;
    private int projectId = -1;
    private int taskId = -1;
    private int stageId = -1;
    private ProjectIssue projectIssue;

    private SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat toDate = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat toDate1 = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    public static final String TAG = ProjectIssueDetails.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. mEditMode is restored before setUpArguments because initForm
        // reads it. actionBar and projectIssue must also be set first, because initForm sets the
        // title and setUpArguments browses through projectIssue.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_detail);
        OActionBarUtils.setActionBar(this, true);
        app = (App) getApplicationContext();
        if (savedInstanceState != null) {
            mEditMode = savedInstanceState.getBoolean(KEY_MODE);
        }
        actionBar = getSupportActionBar();
        actionBar.setTitle("Issue Details");
        projectIssue = new ProjectIssue(this, null);
        setUpArguments();
        // Without extras this is a new issue, so the mode is forced to edit. toggleMenuItem then
        // shows Save and hides Edit once the menu is built.
        if (extras == null) {
            mEditMode = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the mode means a rotation during editing brings the form back instead of the
        // read-only view.
        outState.putBoolean(KEY_MODE, mEditMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_page, menu);
        // The menu is built after onCreate, so this is the first point where toggleMenuItem can
        // run. initForm only calls it once mMenu is non-null.
        mMenu = menu;
        toggleMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Home simply finishes the activity; any unsaved form input is dropped.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_edit:
                // Switching to edit mode and rerunning initForm swaps in the form layout, fills it
                // from record and refreshes the menu items.
                mEditMode = true;
                initForm();
                break;
            case R.id.menu_save:
                createOrEditProjectIssue();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setUpArguments() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // "_id" is the local row id. Bundle.getInt returns 0 when the key is absent.
            projectIssueLocalId = extras.getInt("_id");
            record = projectIssue.browse(projectIssueLocalId);
        } else {
            // In create mode the project comes from the stored "select_project_id" preference, or
            // -1 if none is stored. initializeControls uses it to prefill the project and customer
            // names.
            projectId = new OPreferenceManager(this).getInt("select_project_id", -1);
        }
        initForm();

    }

    private void toggleMenuItem() {
        // The extra item is always hidden. In view mode only Save is hidden, so Edit keeps
        // whatever visibility the menu resource gives it.
        MenuItem itemEdit = mMenu.findItem(R.id.menu_edit);
        MenuItem itemSave = mMenu.findItem(R.id.menu_save);
        MenuItem itemExtra = mMenu.findItem(R.id.menu_extra);
        itemExtra.setVisible(false);
        if (mEditMode) {
            itemEdit.setVisible(false);
            itemSave.setVisible(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);
        } else {
            itemSave.setVisible(false);
        }
    }

    private void initForm() {
        // The read-only layout is used only for an existing record that is not being edited. Every
        // other case shows the form.
        if (extras != null && !mEditMode) {
            scrollProjectIssueDetail = (ScrollView) findViewById(R.id.issueDetailScrollView);//Fill in with data from the stored record
            scrollProjectIssueDetail.setVisibility(View.VISIBLE);
            findViewById(R.id.issueCreateOrEditDetailScrollView).setVisibility(View.GONE);
            actionBar.setTitle("Issue Details");
            setIssueDetails();
        } else {
            //Show the create/edit form
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);
            scrollProjectIssueDetail = (ScrollView) findViewById(R.id.issueCreateOrEditDetailScrollView);
            scrollProjectIssueDetail.setVisibility(View.VISIBLE);
            findViewById(R.id.issueDetailScrollView).setVisibility(View.GONE);
            // Extras decide the title: none means a new issue, otherwise an existing one is being
            // edited.
            if (extras == null)
                actionBar.setTitle("Create Issue");
            else
                actionBar.setTitle("Edit Issue");

            // On the first call from onCreate, mMenu is still null because the options menu is
            // created later.
            if (mMenu != null) {
                toggleMenuItem();
            }
            initializeControls();
        }

    }

    /**
     * Fills the form in three layers, each overwriting the previous one. First the current user
     * becomes the assignee, then the preferred project and its customer name are shown, and
     * finally the values of an existing record are applied. The project's customer only sets the
     * text; customerId is left as it was.
     */
    private void initializeControls() {
        edtIssue = (EditText) findViewById(R.id.edt_issue);
        edtDescription = (EditText) findViewById(R.id.edt_issue_private_note);
        edtCustomerEmail = (EditText) findViewById(R.id.edt_issue_customer_email);
        edtCustomer = (TextView) findViewById(R.id.edt_issue_customer_name);
        edtCustomer.setOnClickListener(this);
        edtAssignedTo = (TextView) findViewById(R.id.edt_assigned_to_user);
        edtAssignedTo.setOnClickListener(this);
        // Looks up the local res.users row whose server id matches the logged-in user, then keeps
        // that row's local "_id" as assignedUserId.
        List<ODataRow> userRow = new ResUsers(this, null).select(null, "id = ? ", new String[]{String.valueOf(OUser.current(this).getUserId())});
        if (userRow.size() > 0) {
            ODataRow user = userRow.get(0);
            assignedUserId = user.getInt("_id");
            edtAssignedTo.setText(user.getString("name"));
        }
        edtProject = (TextView) findViewById(R.id.edt_project_name);
        edtProject.setOnClickListener(this);
        if (projectId != -1) {
            ODataRow project = new ProjectProject(this, null).browse(projectId);
            edtProject.setText(project.getString("name"));
            // Unset many-to-one fields read back as the string "false", so that string is the
            // empty test used throughout this class.
            if (!project.getString("partner_id").equals("false")) {
                ODataRow customer = project.getM2ORecord("partner_id").browse();
                edtCustomer.setText(customer.getString("name"));
            }
        }
        edtTask = (TextView) findViewById(R.id.edt_task_name);
        edtTask.setOnClickListener(this);
        issueRating = (RatingBar) findViewById(R.id.create_issue_rating);
        // New issues default to stage id 1. An existing record with a stage replaces this with its
        // own stage's local id.
        stageId = 1;
        if (record != null) {
            edtIssue.setText(record.getString("name"));
            if (!record.getString("description").equals("false")) {
                edtDescription.setText(record.getString("description"));
            }
            if (!record.getString("partner_id").equals("false")) {
                ODataRow partner = record.getM2ORecord("partner_id").browse();
                customerId = partner.getInt("_id");
                edtCustomer.setText(partner.getString("name"));
            }
            if (!record.getString("email_from").equals("false")) {
                edtCustomerEmail.setText(record.getString("email_from"));
            }
            if (!record.getString("user_id").equals("false")) {
                ODataRow user = record.getM2ORecord("user_id").browse();
                assignedUserId = user.getInt("_id");
                edtAssignedTo.setText(user.getString("name"));

            }
            if (!record.getString("project_id").equals("false")) {
                ODataRow project = record.getM2ORecord("project_id").browse();
                projectId = project.getInt("_id");
                edtProject.setText(project.getString("name"));
            }
            if (!record.getString("task_id").equals("false")) {
                ODataRow task = record.getM2ORecord("task_id").browse();
                taskId = task.getInt("_id");
                edtTask.setText(task.getString("name"));
            }
            // The integer priority is shown as filled stars on the rating bar.
            issueRating.setRating(record.getInt("priority"));
            if (!record.getString("stage_id").equals("false")) {
                stageId = record.getM2ORecord("stage_id").browse().getInt("_id");
            }
        }
    }

    private void setIssueDetails() {
        // Each section of the read-only layout is hidden when its field reads "false". Group cards
        // and dividers are hidden only when every field in their group is empty.
        TextView txtIssueName = (TextView) findViewById(R.id.issue_name);
        txtIssueName.setText(record.getString("name"));
        int taskRate = record.getInt("priority");
        RatingBar taskPriority = (RatingBar) findViewById(R.id.issue_rating);
        taskPriority.setRating(taskRate);

        String customerName = "";
        String customerEmail = "";

        TextView txtCustomerEmail = (TextView) findViewById(R.id.customer_email);
        if (!record.getString("partner_id").equals("false")) {
            ODataRow customerRow = record.getM2ORecord("partner_id").browse();
            customerName = customerRow.getString("name");
            TextView txtCustomerName = (TextView) findViewById(R.id.issue_customer);
            txtCustomerName.setText(customerName);
        } else {
            findViewById(R.id.customer_name_layout).setVisibility(View.GONE);
        }
        if (!record.getString("email_from").equals("false")) {
            customerEmail = record.getString("email_from");
            txtCustomerEmail.setText(customerEmail);
        } else {
            findViewById(R.id.customer_email_layout).setVisibility(View.GONE);
        }
        // The customer block disappears only when both the partner name and the email are missing.
        if (customerName == "" && customerEmail == "") {
            findViewById(R.id.customer_layout).setVisibility(View.GONE);
            findViewById(R.id.customer_divider).setVisibility(View.GONE);
        }

        String assignedEmployee = "";
        if (!record.getString("user_id").equals("false")) {
            ODataRow employeeRow = record.getM2ORecord("user_id").browse();
            assignedEmployee = employeeRow.getString("name");
            TextView txtEmployeeName = (TextView) findViewById(R.id.issue_assigned_to);
            txtEmployeeName.setText(assignedEmployee);
        } else {
            findViewById(R.id.assigned_to_layout).setVisibility(View.GONE);
        }

        // The divider below the people section goes only when customer, email and assignee are all
        // absent.
        if (customerName == "" && customerEmail == "" && assignedEmployee == "") {
            findViewById(R.id.issue_divider).setVisibility(View.GONE);
        }

        String projectName = "";
        if (!record.getString("project_id").equals("false")) {
            ODataRow projectRow = record.getM2ORecord("project_id").browse();
            projectName = projectRow.getString("name");
            TextView txtProjectName = (TextView) findViewById(R.id.project_name);
            txtProjectName.setText(projectName);
        } else {
            findViewById(R.id.project_divider).setVisibility(View.GONE);
            findViewById(R.id.project_layout).setVisibility(View.GONE);
        }

        String taskName = "";
        if (!record.getString("task_id").equals("false")) {
            ODataRow taskRow = record.getM2ORecord("task_id").browse();
            taskName = taskRow.getString("name");
            TextView txtTaskName = (TextView) findViewById(R.id.task_name);
            txtTaskName.setText(taskName);
        } else {
            findViewById(R.id.project_divider).setVisibility(View.GONE);
            findViewById(R.id.task_layout).setVisibility(View.GONE);
        }

        // The project card is hidden only when neither a project nor a task name was found.
        if (projectName == "" && taskName == "") {
            findViewById(R.id.project_detail_card).setVisibility(View.GONE);
        }


        // A missing description hides the whole description card rather than showing an empty text
        // view.
        if (!record.getString("description").equals("false")) {
            String description = record.getString("description");
            TextView txtDescription = (TextView) findViewById(R.id.description);
            txtDescription.setText(description);
        } else {
            findViewById(R.id.description_card).setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        // Every relation field opens the same search screen. The bundle carries the current
        // selection ("selected_id", -1 for none), the type key and a hint label. Clicks on any
        // other view leave bundle null, so nothing is started.
        Intent intent = new Intent(this, SearchM2OItemActivity.class);
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.edt_issue_customer_name:
                bundle = new Bundle();
                bundle.putInt("selected_id", customerId);
                bundle.putString("item_key", SearchM2OItemActivity.Type.Customer.toString());
                bundle.putString("selected_class", "i");
                bundle.putString("hint", "Customer");
                break;
            case R.id.edt_assigned_to_user:
                bundle = new Bundle();
                bundle.putInt("selected_id", assignedUserId);
                bundle.putString("item_key", SearchM2OItemActivity.Type.User.toString());
                bundle.putString("selected_class", "i");
                bundle.putString("hint", "Assigned User");
                break;
            case R.id.edt_project_name:
                bundle = new Bundle();
                bundle.putInt("selected_id", projectId);
                bundle.putString("item_key", SearchM2OItemActivity.Type.Project.toString());
                bundle.putString("selected_class", "i");
                bundle.putString("hint", "Project");
                break;
            case R.id.edt_task_name:
                bundle = new Bundle();
                bundle.putInt("selected_id", taskId);
                bundle.putString("item_key", SearchM2OItemActivity.Type.Task.toString());
                // The task search also receives the current project id, which may be -1.
                bundle.putInt("project_id", projectId);
                bundle.putString("selected_class", "i");
                bundle.putString("hint", "Task");
                break;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
            // The request code lets onActivityResult recognise replies from this search screen.
            startActivityForResult(intent, START_SEARCH_ITEM_ACTIVITY);
        }

    }

    private void createOrEditProjectIssue() {
        // Two checks block saving: an empty issue name and a missing project. Each shows a toast
        // and leaves the form open.
        if (edtIssue.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter issue.", Toast.LENGTH_LONG).show();
        } else if (projectId == -1) {
            Toast.makeText(this, "Please select project.", Toast.LENGTH_LONG).show();
        } else {
            OValues issueValues = new OValues();
            issueValues.put("name", edtIssue.getText().toString());
            // Converts the -1 sentinel to false. For example, customerId -1 stores false, while
            // customerId 7 stores 7.
            issueValues.put("partner_id", customerId != -1 ? customerId : false);
            Object emailText = edtCustomerEmail.getText().toString();
            // An empty text box is stored as false rather than "", matching the "false" tests used
            // when reading values back.
            emailText = "".equals(emailText) ? false : emailText;
            issueValues.put("email_from", emailText);
            issueValues.put("user_id", assignedUserId != -1 ? assignedUserId : false);
            issueValues.put("project_id", projectId != -1 ? projectId : false);
            issueValues.put("task_id", taskId != -1 ? taskId : false);
            // stageId is a local id here. The background task converts it to the server id before
            // sending.
            issueValues.put("stage_id", stageId);
            Object descriptionText = edtDescription.getText().toString();
            descriptionText = "".equals(descriptionText) ? false : descriptionText;
            issueValues.put("description", descriptionText);
            // The rating is a float and is truncated when cast, so 2.5 stars is stored as priority
            // 2.
            issueValues.put("priority", (int) issueRating.getRating());
            // Online saves run asynchronously, and the task finishes the activity. Offline saves
            // write straight to the local table and finish here.
            if (app.inNetwork()) {
                ProjectIssueOperation issueOperation = new ProjectIssueOperation();
                issueOperation.execute(issueValues);
            } else {
                // -1 means no local row exists yet. insert returns the new local id, which is then
                // kept in projectIssueLocalId.
                if (projectIssueLocalId == -1)
                    projectIssueLocalId = projectIssue.insert(issueValues);
                else
                    projectIssue.update(projectIssueLocalId, issueValues);
                Toast.makeText(this, (record != null ? "Issue updated" : "Issue created") + " in local", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }

    /**
     * Request code shared by onClick and onActivityResult.
     */
    public static final int START_SEARCH_ITEM_ACTIVITY = 111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_SEARCH_ITEM_ACTIVITY) {
            // A cancelled search leaves every field unchanged.
            if (resultCode != RESULT_CANCELED) {
                String itemKey = data.getExtras().getString("item_key");
                // The reply has the form "id:name". For example, "42:Acme" splits into id 42 and
                // display text "Acme".
                String[] selectedItems = data.getExtras().getString("selected_item").split(":");
                // An id of -1 means the user cleared the selection. The else branch then stores -1
                // and blanks the matching text.
                if (Integer.parseInt(selectedItems[0]) != -1) {
                    if (itemKey.equals(SearchM2OItemActivity.Type.Project.toString())) {
                        projectId = Integer.parseInt(selectedItems[0]);
                        edtProject.setText(selectedItems[1]);
                    } else if (itemKey.equals(SearchM2OItemActivity.Type.User.toString())) {
                        assignedUserId = Integer.parseInt(selectedItems[0]);
                        edtAssignedTo.setText(selectedItems[1]);

                    } else if (itemKey.equals(SearchM2OItemActivity.Type.Customer.toString())) {
                        customerId = Integer.parseInt(selectedItems[0]);
                        edtCustomer.setText(selectedItems[1]);
                        // Picking a customer replaces any typed email with that partner's stored
                        // email, or blanks it when the partner has none.
                        String email = new ResPartner(this, null).browse(customerId).getString("email");
                        edtCustomerEmail.setText(email.equals("false") ? "" : email);
                    } else if (itemKey.equals(SearchM2OItemActivity.Type.Task.toString())) {
                        taskId = Integer.parseInt(selectedItems[0]);
                        edtTask.setText(selectedItems[1]);
                    }
                } else {
                    if (itemKey.equals(SearchM2OItemActivity.Type.Project.toString())) {
                        projectId = Integer.parseInt(selectedItems[0]);
                        edtProject.setText("");
                    } else if (itemKey.equals(SearchM2OItemActivity.Type.User.toString())) {
                        assignedUserId = Integer.parseInt(selectedItems[0]);
                        edtAssignedTo.setText("");

                    } else if (itemKey.equals(SearchM2OItemActivity.Type.Customer.toString())) {
                        // Clearing the customer blanks the email too, mirroring how picking a
                        // customer replaces it.
                        customerId = Integer.parseInt(selectedItems[0]);
                        edtCustomer.setText("");
                        edtCustomerEmail.setText("");
                    } else if (itemKey.equals(SearchM2OItemActivity.Type.Task.toString())) {
                        taskId = Integer.parseInt(selectedItems[0]);
                        edtTask.setText("");
                    }
                }

            }
        }

    }

    /**
     * Runs the online save. It shows a blocking dialog, converts local ids in the values to server
     * ids with selectServerId, creates or updates the issue on the server, passes the resulting
     * row to quickCreateRecord, and finishes the activity on success.
     */
    private class ProjectIssueOperation extends AsyncTask<OValues, Void, Boolean> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(ProjectIssueDetails.this);
            mDialog.setTitle(R.string.title_please_wait);
            // record decides whether the dialog says creating or editing, matching the server call
            // made in doInBackground.
            if (record == null) {
                mDialog.setMessage("Creating issue");
            } else {
                mDialog.setMessage("Editing issue");
            }
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            mDialog.setCancelable(false);
            mDialog.show();

        }

        @Override
        protected Boolean doInBackground(OValues... params) {
            boolean success = true;
            try {
                // The thread pauses 500 ms here and another 500 ms before the server call, about
                // one second in total before the request.
                Thread.sleep(500);
                OValues values = params[0];
                ORecordValues data = new ORecordValues();
                data.put("name", values.getString("name"));
                // Fields stored as false read back as "false" and are left out of the server
                // payload entirely, while set ids are mapped to server ids.
                if (!values.getString("partner_id").equals("false")) {
                    data.put("partner_id", new ResPartner(ProjectIssueDetails.this, null).selectServerId(values.getInt("partner_id")));
                }
                if (!values.getString("email_from").equals("false")) {
                    data.put("email_from", values.getString("email_from"));
                }
                if (!values.getString("user_id").equals("false")) {
                    data.put("user_id", new ResUsers(ProjectIssueDetails.this, null).selectServerId(values.getInt("user_id")));
                }
                if (!values.getString("project_id").equals("false")) {
                    data.put("project_id", new ProjectProject(ProjectIssueDetails.this, null).selectServerId(values.getInt("project_id")));
                }
                if (!values.getString("task_id").equals("false")) {
                    data.put("task_id", new ProjectTask(ProjectIssueDetails.this, null).selectServerId(values.getInt("task_id")));
                }
                // The stage is always sent, because stageId never becomes false: it starts at 1 or
                // comes from the record.
                data.put("stage_id", new ProjectTaskType(ProjectIssueDetails.this, null).selectServerId(values.getInt("stage_id")));
                if (!values.getString("description").equals("false")) {
                    data.put("description", values.getString("description"));
                }
                // Priority is sent as a string, so a rating of 3 becomes "3".
                data.put("priority", String.valueOf(values.getInt("priority")));
                if (record == null) {

                    Thread.sleep(500);
                    // createOnServer returns the server id of the new issue. That id is put into
                    // values and into a fresh row holding only "id".
                    int new_id = projectIssue.getServerDataHelper().createOnServer(data);
                    values.put("id", new_id);
                    // The new row is a local of its own, so the record field stays null after a
                    // create and onPostExecute reports "Issue created".
                    ODataRow newRecord = new ODataRow();
                    newRecord.put("id", new_id);
                    projectIssue.quickCreateRecord(newRecord);
                } else {

                    Thread.sleep(500);
                    // The update targets the record's server "id" column, not the local "_id" used
                    // elsewhere in this activity.
                    projectIssue.getServerDataHelper().updateOnServer(data, record.getInt("id"));
                    projectIssue.quickCreateRecord(record);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog is dismissed whether or not the save worked.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Only a successful save shows the created or updated message and closes the activity.
            if (success) {
                Toast.makeText(ProjectIssueDetails.this, (record != null ? "Issue updated" : "Issue created"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
