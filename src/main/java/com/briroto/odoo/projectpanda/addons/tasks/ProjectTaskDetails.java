/*
 * Shows one project task either as a read-only page or as an editable form, and creates a new task
 * when the activity is started without extras. setUpArguments loads the local task row from the
 * "_id" extra, or preselects a remembered project when creating, and initForm builds whichever
 * layout the mode calls for. Date and time pickers, the work-line dialog, the bottom sheet and
 * SearchM2OItemActivity all write into shared fields: the selected ids, the picker state,
 * workLineRows and workLineIds. createOrEditProjectTask gathers those fields into OValues. With a
 * network it hands them to ProjectTaskOperation, which writes the task and its work lines to the
 * server; without one it writes the task and its lines to the local models and closes the screen.
 */
package com.briroto.odoo.projectpanda.addons.tasks;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.odoo.widgets.bottomsheet.BottomSheet;
import com.odoo.widgets.bottomsheet.BottomSheetListeners;
import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTaskWork;
import com.briroto.odoo.projectpanda.addons.utils.SearchM2OItemActivity;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.orm.OValues;
import com.briroto.odoo.projectpanda.core.support.OUser;
import com.briroto.odoo.projectpanda.core.utils.OActionBarUtils;
import com.briroto.odoo.projectpanda.core.utils.ODateUtils;
import com.briroto.odoo.projectpanda.core.utils.OPreferenceManager;
import com.briroto.odoo.projectpanda.core.utils.OResource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import odoo.helper.ORecordValues;

/**
 * The activity is its own listener for three kinds of event: view clicks on the form fields and
 * the add-work-line button, taps on rows of the work-line list, and item clicks in the edit/delete
 * bottom sheet.
 */
public class ProjectTaskDetails extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		BottomSheetListeners.OnSheetItemClickListener {

	public final static String TAG = ProjectTaskDetails.class.getSimpleName();
	/**
	 * Request code passed to startActivityForResult for SearchM2OItemActivity; onActivityResult
	 * reads a result only when it carries this code and was not cancelled.
	 */
	public static final int START_SEARCH_ITEM_ACTIVITY = 111;
	/**
	 * Bundle key under which onSaveInstanceState stores mEditMode, so a recreated activity reopens
	 * in the same view or edit mode.
	 */
	private final String KEY_MODE = "key_edit_mode";
	private EditText edtPlannedHours, edtPlannedMinutes;
	private Bundle extras;
	private EditText edtTaskSummary, edtDescription;
	/**
	 * edtDialogDate is the date field of the work-line dialog that is currently open. It is
	 * reassigned each time the dialog is built, and the two work-line picker listeners write into
	 * whichever instance it points at.
	 */
	private TextView edtProjectName, edtTaskAssignedTo, edtTaskReviewer,
			edtDeadline, edtStartDate, edtEndDate, edtLastUpdateDate,
			edtDialogDate;
	/**
	 * Picker state for start, end and last stage update, so each picker reopens on the value last
	 * chosen or loaded. Months are zero-based, as DatePicker expects them.
	 */
	private int startDay, endDay, luDay, endMonth, luMonth;
	private int startYear, endYear, luYear, startMonth;
	private int endHour, endMinute, luHour, startHour, startMinute, luMinute;
	private RatingBar taskRating;
	/**
	 * Local row of the task being shown or edited; it stays null while creating, and the "Task
	 * updated" / "Task created" toasts choose their text by whether it is null.
	 */
	private ODataRow record = null;
	private ProjectTask projectTask;
	/**
	 * Local row id taken from the "_id" extra; -1 marks a task not stored yet, so the offline save
	 * inserts a row instead of updating one, then keeps the new id for its work lines.
	 */
	private int taskLocalId = -1;
	/**
	 * true shows the create/edit form with a Save item in the menu; false shows the read-only
	 * detail page. It is forced to true when there are no extras.
	 */
	private boolean mEditMode = false;
	private Menu mMenu = null;
	private ScrollView scrollTaskDetail;
	private ActionBar actionBar;
	/**
	 * serverDateTimeFormat and serverDateFormat are the stored formats for date-times and plain
	 * dates. displayDateFormat and displayDateTimeFormat are what the fields show and what the
	 * pickers write.
	 */
	private SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * All four formats use the device's default time zone. The shift between server and device
	 * time is done separately through ODateUtils, and only for date-times, never for the
	 * plain-date deadline.
	 */
	private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	private SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	/**
	 * -1 means nothing is selected. The save then stores false for that field, and the server path
	 * leaves the field out entirely.
	 */
	private int projectId = -1, assignedToId = -1, reviewerId = -1;
	/**
	 * workLineRows holds every work line shown and saved, including lines marked inactive by
	 * delete; workLineList is a working copy made when the work-line dialog opens, edited by
	 * refreshList and then copied back.
	 */
	private List<ProjectTaskWorkRow> workLineRows;
	private ListView workLinesList;
	private List<ProjectTaskWorkRow> workLineList;
	private WorkLineAdapter workLineAdapter;
	/**
	 * Server ids of the work lines loaded in edit mode. The server save removes each id it sends
	 * an update for, and every id still left becomes a delete command.
	 */
	private List<Integer> workLineIds;
	/**
	 * Local stage id sent with every save: 1 for a new task, replaced by the record's stage when
	 * one is set.
	 */
	private int stageId;
	private App app;
	private BottomSheet mSheet;
	/**
	 * Id of the date field whose picker is open; the shared task listeners branch on it to decide
	 * which field and which picker state to fill. 0 means no field yet, and then the listeners
	 * change nothing.
	 */
	private int dateEdtId = 0;
	// date/time pickers
	private int numberDatePickerCall = 0;
	private int numberTimePickerCall = 0;
	/**
	 * For start and end, writes the date as "MM/dd/yyyy", checks it against the other field and,
	 * if kept, chains the time picker. Last stage update always chains the time picker. Any other
	 * id, which in practice is the deadline, stores the date alone.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only even counts act; the increment at the end runs on every call, whether acted on
			// or not.
			if (numberDatePickerCall % 2 == 0) {
				if (dateEdtId != 0) {
					if (dateEdtId == R.id.edt_task_create_start_date) {
						startYear = year;
						startMonth = monthOfYear;
						startDay = dayOfMonth;
						String strDate = String.format("%02d",
								monthOfYear + 1)
								+ "/"
								+ String.format("%02d", dayOfMonth)
								+ "/"
								+ year;

						// displayDateFormat.parse reads only the leading date of the text, so an
						// end field that already holds a full date and time is compared by its
						// calendar date alone.
						String sDate = edtEndDate.getText().toString();
						if (!sDate.equals("")) {
							boolean result = checkDateValidation(strDate,
									sDate);
							if (!result) {
								Toast.makeText(
										ProjectTaskDetails.this,
										"Task end-date must be greater than task start-date",
										Toast.LENGTH_LONG).show();
								// An empty strDate both clears the start field and skips the time
								// picker, so an out-of-order pick leaves the start unset rather
								// than half-filled.
								strDate = "";
							}
						}

						// The field now holds only "MM/dd/yyyy". The time listener appends "
						// HH:mm:00" to complete the displayDateTimeFormat shape that saving parses.
						edtStartDate.setText(strDate);

						// The time picker opens on the last start hour and minute; because it
						// cannot be cancelled, the field always ends up with a time appended.
						if (!strDate.equals("")) {
							TimePickerDialog tpd = new TimePickerDialog(
									ProjectTaskDetails.this,
									timeSetListener, startHour,
									startMinute, true);
							tpd.setCancelable(false);
							tpd.setTitle("Select Time");
							tpd.show();
						}
					} else if (dateEdtId == R.id.edt_task_end_date) {
						endYear = year;
						endMonth = monthOfYear;
						endDay = dayOfMonth;
						String strDate = String.format("%02d",
								monthOfYear + 1)
								+ "/"
								+ String.format("%02d", dayOfMonth)
								+ "/"
								+ year;

						// Same check as for the start, with the arguments reversed: the existing
						// start value is the lower bound for the picked end date.
						String sDate = edtStartDate.getText().toString();
						if (!sDate.equals("")) {
							boolean result = checkDateValidation(sDate,
									strDate);
							if (!result) {
								Toast.makeText(
										ProjectTaskDetails.this,
										"Task end-date must be greater than task start-date",
										Toast.LENGTH_LONG).show();
								strDate = "";
							}
						}

						// As with the start, the field holds only the date until timeSetListener
						// appends the time.
						edtEndDate.setText(strDate);

						if (!strDate.equals("")) {
							TimePickerDialog tpd = new TimePickerDialog(
									ProjectTaskDetails.this,
									timeSetListener, endHour,
									endMinute, true);
							tpd.setCancelable(false);
							tpd.setTitle("Select Time");
							tpd.show();
						}
					} else if (dateEdtId == R.id.edt_task_last_update_date) {
						luYear = year;
						luMonth = monthOfYear;
						luDay = dayOfMonth;
						String strDate = String.format("%02d",
								monthOfYear + 1)
								+ "/"
								+ String.format("%02d", dayOfMonth)
								+ "/"
								+ year;
						// Last stage update has no ordering rule against start or end, so its time
						// picker always opens.
						edtLastUpdateDate.setText(strDate);
						TimePickerDialog tpd = new TimePickerDialog(
								ProjectTaskDetails.this,
								timeSetListener,
								luHour, luMinute, true);
						tpd.setCancelable(false);
						tpd.setTitle("Select Time");
						tpd.show();
					} else {
						// The deadline is date-only: no time picker follows and it is not checked
						// against start or end.
						deadlineYear = year;
						deadlineMonth = monthOfYear;
						deadlineDay = dayOfMonth;
						String strDate = String.format("%02d",
								monthOfYear + 1)
								+ "/"
								+ String.format("%02d", dayOfMonth)
								+ "/"
								+ year;
						edtDeadline.setText(strDate);
					}
				}
			}

			numberDatePickerCall++;
		}
	};
	private int workYear, workMonth, workDay, workHour, workMinute;
	/**
	 * Completes the text that datePickerListener left in the field. Any dateEdtId other than start
	 * or end falls to the last-stage-update branch, which is the only other field whose date pick
	 * opens a time picker.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (numberTimePickerCall % 2 == 0) {
				if (dateEdtId != 0) {
					if (dateEdtId == R.id.edt_task_create_start_date) {

						startHour = hourOfDay;
						startMinute = minute;

						// Appends the picked time: hour 9 and minute 5 turn the field's
						// "MM/dd/yyyy" into "MM/dd/yyyy 09:05:00", with the seconds fixed at zero.
						String sDate = edtStartDate.getText().toString()
								+ " " + String.format("%02d", hourOfDay) + ":"
								+ String.format("%02d", minute) + ":00";
						String endDate = edtEndDate.getText().toString();
						if (!endDate.equals("")) {
							// Here the full date-times are compared, so a start later than the end
							// on the same day fails, while equal values pass.
							boolean result = checkTimeValidation(sDate,
									endDate);
							if (!result) {
								Toast.makeText(
										ProjectTaskDetails.this,
										"Task end-date must be greater than task start-date",
										Toast.LENGTH_LONG).show();
								// Clearing the text drops the date that was already chosen as well
								// as the time, leaving the start empty.
								sDate = "";
							}
						}

						edtStartDate.setText(sDate);
					} else if (dateEdtId == R.id.edt_task_end_date) {

						endHour = hourOfDay;
						endMinute = minute;

						String strDate = edtEndDate.getText().toString()
								+ " " + String.format("%02d", hourOfDay) + ":"
								+ String.format("%02d", minute) + ":00";
						String sDate = edtStartDate.getText().toString();
						if (!sDate.equals("")) {
							// The existing start is the lower bound for the newly timed end; a
							// failed check clears the end field completely.
							boolean result = checkTimeValidation(sDate,
									strDate);
							if (!result) {
								Toast.makeText(
										ProjectTaskDetails.this,
										"Task end-date must be greater than task start-date",
										Toast.LENGTH_LONG).show();
								strDate = "";
							}
						}

						edtEndDate.setText(strDate);
					} else {
						luHour = hourOfDay;
						luMinute = minute;
						// No ordering check applies to last stage update; the time is simply
						// appended to the chosen date.
						edtLastUpdateDate.setText(edtLastUpdateDate
								.getText().toString()
								+ " "
								+ String.format("%02d", hourOfDay)
								+ ":"
								+ String.format("%02d", minute)
								+ ":00");
					}
				}
			}

			numberTimePickerCall++;
		}
	};
	/**
	 * Same flow as datePickerListener but for the work-line dialog. It shares the callback
	 * counters with the task pickers; the dialog's date click resets them before opening.
	 */
	DatePickerDialog.OnDateSetListener workLineDateListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (numberDatePickerCall % 2 == 0) {
				workYear = year;
				workMonth = monthOfYear;
				workDay = dayOfMonth;
				String strDate = String.format("%02d", monthOfYear + 1)
						+ "/" + String.format("%02d", dayOfMonth) + "/"
						+ year;
				// Until workLineTimeListener runs, edtDialogDate holds only the date part, and the
				// non-cancelable time picker then adds the time.
				edtDialogDate.setText(strDate);
				TimePickerDialog tpd = new TimePickerDialog(
						ProjectTaskDetails.this, workLineTimeListener,
						workHour, workMinute, true);
				tpd.setCancelable(false);
				tpd.setTitle("Select Time");
				tpd.show();
			}

			numberDatePickerCall++;
		}
	};
	TimePickerDialog.OnTimeSetListener workLineTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (numberTimePickerCall % 2 == 0) {
				// The chosen time is remembered so the next work-line picker opens on it.
				workHour = hourOfDay;
				workMinute = minute;

				// Completes edtDialogDate as "MM/dd/yyyy HH:mm:00", the displayDateTimeFormat shape
				// the Save button passes on.
				edtDialogDate.setText(edtDialogDate.getText().toString() + " "
						+ String.format("%02d", hourOfDay) + ":"
						+ String.format("%02d", minute) + ":00");
			}

			numberTimePickerCall++;
		}
	};
	/**
	 * Deadline picker state, seeded to today and overwritten from a stored deadline when editing.
	 */
	private int deadlineDay, deadlineMonth, deadlineYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.task_detail);

		OActionBarUtils.setActionBar(this, true);

		// The saved mode is restored before setUpArguments runs, because initForm chooses the
		// layout from mEditMode.
		if (savedInstanceState != null) {
			mEditMode = savedInstanceState.getBoolean(KEY_MODE);
		}

		app = (App) getApplicationContext();

		actionBar = getSupportActionBar();
		actionBar.setTitle("Task Details");

		// projectTask serves every task lookup here: browse for the record, local insert or
		// update, and the server helper used by ProjectTaskOperation.
		projectTask = new ProjectTask(this, null);
		setUpArguments();

		// initForm has already treated missing extras as edit mode; setting the flag keeps the
		// menu and the saved state in line with the form shown.
		if (extras == null) {
			mEditMode = true;
		}
	}

	/**
	 * The menu can be created after initForm has run, so the Save/Edit visibility is applied here
	 * as well as inside initForm once mMenu exists.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detail_page, menu);
		mMenu = menu;
		toggleMenuItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_MODE, mEditMode);
	}

	/**
	 * Edit switches to the form and reloads every control from record through initForm; Save runs
	 * the validation and the save in createOrEditProjectTask.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			flag = true;
			break;
		case R.id.menu_edit:
			mEditMode = true;
			initForm();
			flag = true;
			break;
		case R.id.menu_save:
			createOrEditProjectTask();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * With extras, loads record by its local id; without, reads the project stored under
	 * "select_project_id", defaulting to -1 for none. initForm then builds the matching layout.
	 */
	private void setUpArguments() {
		extras = getIntent().getExtras();
		if (extras != null) {
			taskLocalId = extras.getInt("_id");
			record = projectTask.browse(taskLocalId);
		} else {
			projectId = new OPreferenceManager(this).getInt(
					"select_project_id", -1);
		}
		initForm();
	}

	// initializing project task detail & edit view
	private void initForm() {
		if (extras == null || mEditMode) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);
			scrollTaskDetail = (ScrollView) findViewById(R.id.taskCreateOrEditScrollView);
			scrollTaskDetail.setVisibility(View.VISIBLE);
			findViewById(R.id.taskDetailScrollView).setVisibility(View.GONE);
			workLinesList = (ListView) findViewById(R.id.work_line_create_list_layout);
			workLinesList.setOnItemClickListener(this);
			if (extras == null) {
				actionBar.setTitle("Create Task");
			} else {
				actionBar.setTitle("Edit Task");
			}
			if (mMenu != null)
				toggleMenuItem();

			// Picker state is seeded before initializeControls so that values loaded from the
			// record can overwrite it.
			initDatePickerDialogData();

			initializeControls();
		} else {
			scrollTaskDetail = (ScrollView) findViewById(R.id.taskDetailScrollView);
			scrollTaskDetail.setVisibility(View.VISIBLE);
			findViewById(R.id.taskCreateOrEditScrollView).setVisibility(
					View.GONE);
			workLinesList = (ListView) findViewById(R.id.work_line_list_layout);
			actionBar.setTitle("Task Details");
			setTaskDetails();
		}

		// Fix Scroll view in listview scroll
		workLinesList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	/**
	 * Seeds every picker with the device's current date and time, so a picker opened on an empty
	 * field starts at now.
	 */
	private void initDatePickerDialogData() {
		// initializing date picker data
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		startMonth = calendar.get(Calendar.MONTH);
		startYear = calendar.get(Calendar.YEAR);
		startHour = calendar.get(Calendar.HOUR_OF_DAY);
		startMinute = calendar.get(Calendar.MINUTE);

		endDay = calendar.get(Calendar.DAY_OF_MONTH);
		endMonth = calendar.get(Calendar.MONTH);
		endYear = calendar.get(Calendar.YEAR);
		endHour = calendar.get(Calendar.HOUR_OF_DAY);
		endMinute = calendar.get(Calendar.MINUTE);

		luDay = calendar.get(Calendar.DAY_OF_MONTH);
		luMonth = calendar.get(Calendar.MONTH);
		luYear = calendar.get(Calendar.YEAR);
		luHour = calendar.get(Calendar.HOUR_OF_DAY);
		luMinute = calendar.get(Calendar.MINUTE);

		workDay = calendar.get(Calendar.DAY_OF_MONTH);
		workMonth = calendar.get(Calendar.MONTH);
		workYear = calendar.get(Calendar.YEAR);
		workHour = calendar.get(Calendar.HOUR_OF_DAY);
		workMinute = calendar.get(Calendar.MINUTE);

		deadlineDay = calendar.get(Calendar.DAY_OF_MONTH);
		deadlineMonth = calendar.get(Calendar.MONTH);
		deadlineYear = calendar.get(Calendar.YEAR);
	}

	// This method is used for initializing create/update controls
	private void initializeControls() {
		workLineIds = new ArrayList<Integer>();
		workLineRows = new ArrayList<ProjectTaskWorkRow>();
		edtTaskSummary = (EditText) findViewById(R.id.edt_task_summary);
		edtProjectName = (TextView) findViewById(R.id.edt_project_name);
		edtProjectName.setOnClickListener(this);

		// When creating with a remembered project, its name is shown at once and projectId is
		// already set for the save.
		if (projectId != -1) {
			ODataRow project = new ProjectProject(this, null).browse(projectId);
			edtProjectName.setText(project.getString("name"));
		}

		edtTaskAssignedTo = (TextView) findViewById(R.id.edt_task_assigned_to);
		edtTaskAssignedTo.setOnClickListener(this);
		edtTaskReviewer = (TextView) findViewById(R.id.edt_task_reviewer);
		edtTaskReviewer.setOnClickListener(this);

		// getting logged in user id
		List<ODataRow> userRow = new ResUsers(this, null).select(null,
				"id = ? ",
				new String[] { String.valueOf(OUser.current(this).getUserId()) });

		if (userRow.size() > 0) {
			ODataRow user = userRow.get(0);
			assignedToId = user.getInt("_id");
			edtTaskAssignedTo.setText(user.getString("name"));
			reviewerId = user.getInt("_id");
			edtTaskReviewer.setText(user.getString("name"));
		}

		// date-time control
		edtStartDate = (TextView) findViewById(R.id.edt_task_create_start_date);
		// Start and last stage update default to now in display format, while end and deadline
		// stay empty until the user picks them.
		edtStartDate.setText(displayDateTimeFormat.format(new Date()));
		edtStartDate.setOnClickListener(this);

		edtEndDate = (TextView) findViewById(R.id.edt_task_end_date);
		edtEndDate.setOnClickListener(this);

		edtLastUpdateDate = (TextView) findViewById(R.id.edt_task_last_update_date);
		edtLastUpdateDate.setOnClickListener(this);
		edtLastUpdateDate.setText(displayDateTimeFormat.format(new Date()));

		edtDeadline = (TextView) findViewById(R.id.edt_task_create_deadline);
		edtDeadline.setOnClickListener(this);

		// description control
		edtDescription = (EditText) findViewById(R.id.edt_task_description);

		edtPlannedHours = (EditText) findViewById(R.id.edt_task_planned_hours);
		edtPlannedHours.setText("00");

		edtPlannedMinutes = (EditText) findViewById(R.id.edt_task_planned_minutes);
		edtPlannedMinutes.setText("00");

		// task rating
		taskRating = (RatingBar) findViewById(R.id.create_task_rating);

		findViewById(R.id.btnAddWorkLine).setOnClickListener(this);

		// scrollable view controls
		final TextView txtWorkInfo = (TextView) this
				.findViewById(R.id.work_info_create_label);
		final TextView txtExtraInfo = (TextView) this
				.findViewById(R.id.extra_info_create_label);
		// Default stage for a new task; the edit branch below replaces it when the record has a
		// stage.
		stageId = 1;

		// The two labels act as tabs: each click highlights its own label, dims the other and
		// shows only its own section.
		txtWorkInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtWorkInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color));
				txtExtraInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color_light));
				txtWorkInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_focused_background));
				txtExtraInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_normal_background));
				findViewById(R.id.work_lines_create_layout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.extra_info_create_layout).setVisibility(
						View.GONE);
			}

		});

		txtExtraInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtExtraInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color));
				txtWorkInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color_light));
				txtExtraInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_focused_background));
				txtWorkInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_normal_background));
				findViewById(R.id.work_lines_create_layout).setVisibility(
						View.GONE);
				findViewById(R.id.extra_info_create_layout).setVisibility(
						View.VISIBLE);
			}

		});

		// Record fields holding the string "false" are treated as empty and leave the defaults set
		// above in place.
		if (extras != null && mEditMode) {
			edtTaskSummary.setText(record.getString("name"));
			if (!record.getString("project_id").equals("false")) {
				ODataRow project = record.getM2ORecord("project_id").browse();
				projectId = project.getInt("_id");
				edtProjectName.setText(project.getString("name"));
			}
			if (!record.getString("user_id").equals("false")) {
				ODataRow assignedUser = record.getM2ORecord("user_id")
						.browse();
				assignedToId = assignedUser.getInt("_id");
				edtTaskAssignedTo.setText(assignedUser.getString("name"));
			}
			if (!record.getString("reviewer_id").equals("false")) {
				ODataRow reviewerUser = record.getM2ORecord("reviewer_id")
						.browse();
				reviewerId = reviewerUser.getInt("_id");
				edtTaskReviewer.setText(reviewerUser.getString("name"));
			}
			// The deadline is stored as a plain date, so it is parsed with serverDateFormat and
			// not shifted between time zones, unlike the date-times read through parseDate.
			if (!record.getString("date_deadline").equals("false")) {
				Date fdate = parseFormatDate(record.getString("date_deadline"),
						serverDateFormat);

				deadlineDay = Integer.parseInt(DateFormat.format("dd", fdate)
						.toString());
				// date pickers use zero-based months
				deadlineMonth = Integer.parseInt(DateFormat.format("MM", fdate)
						.toString()) - 1;
				deadlineYear = Integer.parseInt(DateFormat.format("yyyy", fdate)
						.toString());

				String strDate = displayDateFormat.format(fdate);
				edtDeadline.setText(strDate);
			}
			if (!record.getString("description").equals("false")) {
				edtDescription.setText(record.getString("description"));
			}

			int priority = record.getInt("priority");
			taskRating.setRating(priority);

			if (!record.getString("date_start").equals("false")) {
				// parseDate also moves the value into device time, so the picker state and the
				// field show local time.
				Date fdate = parseDate(record.getString("date_start"));

				startDay = Integer.parseInt(DateFormat.format("dd", fdate)
						.toString());
				startMonth = Integer
						.parseInt(DateFormat.format("MM", fdate).toString()) - 1;
				startYear = Integer.parseInt(DateFormat.format("yyyy", fdate)
						.toString());
				startHour = Integer.parseInt(DateFormat.format("HH", fdate)
						.toString());
				startMinute = Integer.parseInt(DateFormat.format("mm", fdate)
						.toString());

				String strDate = displayDateTimeFormat.format(fdate);
				edtStartDate.setText(strDate);
			}

			if (!record.getString("date_end").equals("false")) {
				Date fdate = parseDate(record.getString("date_end"));

				endDay = Integer.parseInt(DateFormat.format("dd", fdate)
						.toString());
				endMonth = Integer
						.parseInt(DateFormat.format("MM", fdate).toString()) - 1;
				endYear = Integer.parseInt(DateFormat.format("yyyy", fdate)
						.toString());
				endHour = Integer.parseInt(DateFormat.format("HH", fdate)
						.toString());
				endMinute = Integer.parseInt(DateFormat.format("mm", fdate)
						.toString());

				String strDate = displayDateTimeFormat.format(fdate);
				edtEndDate.setText(strDate);
			}

			if (!record.getString("date_last_stage_update").equals("false")) {
				Date fdate = parseDate(record
						.getString("date_last_stage_update"));

				luDay = Integer.parseInt(DateFormat.format("dd", fdate)
						.toString());
				luMonth = Integer
						.parseInt(DateFormat.format("MM", fdate).toString()) - 1;
				luYear = Integer.parseInt(DateFormat.format("yyyy", fdate)
						.toString());
				luHour = Integer.parseInt(DateFormat.format("HH", fdate)
						.toString());
				luMinute = Integer.parseInt(DateFormat.format("mm", fdate)
						.toString());

				String strDate = displayDateTimeFormat.format(fdate);
				edtLastUpdateDate.setText(strDate);
			}

			String hours = "00";
			String minutes = "00";
			// The float from planned_hours is turned into text and split at ':' into the hours
			// part and the minutes part for the two fields.
			if (!record.getString("planned_hours").equals("false")) {
				String plannedHours = ODateUtils.convertFloatToTime(record
						.getFloat("planned_hours"));
				String[] timeArray = plannedHours.split(":");
				hours = timeArray[0];
				minutes = timeArray[1];
			}
			edtPlannedHours.setText(hours);
			edtPlannedMinutes.setText(minutes);
			if (!record.getString("stage_id").equals("false")) {
				stageId = record.getM2ORecord("stage_id").browse()
						.getInt("_id");
			}
			// Loads the record's work lines into workLineRows and workLineIds so they can be
			// edited and later saved.
			setWorkLines();
		}
	}

	// creating or editing project task
	private void createOrEditProjectTask() {
		if (edtTaskSummary.getText().toString().equals("")) {
			Toast.makeText(this, "Please enter task summary.", Toast.LENGTH_LONG)
					.show();
		} else {
			OValues values = new OValues();
			values.put("name", edtTaskSummary.getText().toString());

			if (projectId != -1) {
				values.put("project_id", projectId);
			} else {
				values.put("project_id", false);
			}

			if (assignedToId != -1) {
				values.put("user_id", assignedToId);
			} else {
				values.put("user_id", false);
			}
			if (reviewerId != -1) {
				values.put("reviewer_id", reviewerId);
			} else {
				values.put("reviewer_id", false);
			}

			String strDate = edtDeadline.getText().toString();
			if (strDate.equals("")) {
				values.put("date_deadline", false);
			} else {
				// The deadline text is reformatted from "MM/dd/yyyy" to "yyyy-MM-dd" without any
				// time-zone shift.
				Date fromDate = parseFormatDate(strDate, displayDateFormat);
				values.put("date_deadline", serverDateFormat.format(fromDate));
			}

			strDate = edtStartDate.getText().toString();
			if (strDate.equals("")) {
				values.put("date_start", false);
			} else {
				// The "MM/dd/yyyy HH:mm:ss" text is read as device time, shifted by
				// convertDeviceTimeZoneToServer and written as "yyyy-MM-dd HH:mm:ss". End and last
				// stage update below follow the same three steps.
				Date fromDate = parseFormatDate(strDate, displayDateTimeFormat);
				fromDate = ODateUtils.convertDeviceTimeZoneToServer(fromDate);
				values.put("date_start", serverDateTimeFormat.format(fromDate));
			}

			strDate = edtEndDate.getText().toString();
			if (strDate.equals("")) {
				values.put("date_end", false);
			} else {
				Date fromDate = parseFormatDate(strDate, displayDateTimeFormat);
				fromDate = ODateUtils.convertDeviceTimeZoneToServer(fromDate);
				values.put("date_end", serverDateTimeFormat.format(fromDate));
			}

			strDate = edtLastUpdateDate.getText().toString();
			if (strDate.equals("")) {
				values.put("date_last_stage_update", false);
			} else {
				Date fromDate = parseFormatDate(strDate, displayDateTimeFormat);
				fromDate = ODateUtils.convertDeviceTimeZoneToServer(fromDate);
				values.put("date_last_stage_update",
						serverDateTimeFormat.format(fromDate));
			}

			if (edtDescription.getText().toString().equals("")) {
				values.put("description", false);
			} else {
				values.put("description", edtDescription.getText().toString());
			}

			// The rating is cast to an int, so any fractional part of the star value is dropped.
			values.put("priority", (int) taskRating.getRating());

			values.put("stage_id", stageId);

			String hours, minutes;
			// An empty hours or minutes box counts as "00" before the two are combined into one
			// float by convertTimeToFloat.
			if (edtPlannedHours.getText().toString().equals("")) {
				hours = "00";
			} else {
				hours = edtPlannedHours.getText().toString();
			}
			if (edtPlannedMinutes.getText().toString().equals("")) {
				minutes = "00";
			} else {
				minutes = edtPlannedMinutes.getText().toString();
			}
			values.put("planned_hours",
					ODateUtils.convertTimeToFloat(hours, minutes));

			// In the online path nothing is written locally here; ProjectTaskOperation saves to
			// the server and closes the activity only on success.
			if (app.inNetwork()) {
				// creating on server
				ProjectTaskOperation taskOperation = new ProjectTaskOperation();
				taskOperation.execute(values);
			} else {
				// A new task gets its local id here before the loop below, so its work lines can
				// point at it through task_id.
				if (taskLocalId == -1) {
					taskLocalId = projectTask.insert(values);
				} else {
					// updating in local
					projectTask.update(taskLocalId, values);
				}

				ProjectTaskWork taskWork = new ProjectTaskWork(this, null);
				// Per row: a new line (id 0) that is active is inserted and one marked deleted is
				// dropped; a stored line is updated while active and deleted once marked inactive.
				for (ProjectTaskWorkRow workRow : workLineRows) {
					OValues workValues = new OValues();
					workValues.put("task_id", taskLocalId);
					workValues.put("name", workRow.getWorkSummary());
					// The work date goes through the same parse, zone shift and server format as
					// the task's own date-times.
					workValues
							.put("date",
									serverDateTimeFormat.format(ODateUtils
											.convertDeviceTimeZoneToServer(parseFormatDate(
													workRow.getDate(),
													displayDateTimeFormat))));
					workValues.put("hours", workRow.getHours());
					workValues.put(
							"user_id",
							new ResUsers(this, null).selectRowId(workRow
									.getUserId()));

					if (workRow.getWorkLineId() == 0) {
						if (workRow.isActive())
							taskWork.insert(workValues);
					} else {
						if (workRow.isActive())
							taskWork.update(workRow.getWorkLineId(),
									workValues);
						else
							taskWork.delete(workRow.getWorkLineId());
					}
				}

				Toast.makeText(
						this,
						(record != null ? "Task updated" : "Task created")
								+ " in local", Toast.LENGTH_LONG).show();

				finish();
			}
		}
	}

	// toggling menu items for view/edit mode
	private void toggleMenuItem() {
		MenuItem itemEdit = mMenu.findItem(R.id.menu_edit);
		MenuItem itemSave = mMenu.findItem(R.id.menu_save);
		MenuItem itemExtra = mMenu.findItem(R.id.menu_extra);
		itemExtra.setVisible(false);

		if (mEditMode) {
			itemEdit.setVisible(false);
			itemSave.setVisible(true);
			actionBar
					.setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);
		} else {
			itemSave.setVisible(false);
		}
	}

	// setting task details
	private void setTaskDetails() {
		TextView txtTaskName = (TextView) findViewById(R.id.task_name);
		txtTaskName.setText(record.getString("name"));

		int taskRate = record.getInt("priority");
		RatingBar taskPriority = (RatingBar) findViewById(R.id.task_rating);
		taskPriority.setRating(taskRate);

		String projectName = "";
		if (!record.getString("project_id").equals("false")) {
			ODataRow projectRow = record.getM2ORecord("project_id").browse();
			projectName = projectRow.getString("name");
			TextView txtProjectName = (TextView) findViewById(R.id.project_name);
			txtProjectName.setText(projectName);
		} else {
			// removing layout if not exists
			findViewById(R.id.project_layout).setVisibility(View.GONE);
			findViewById(R.id.project_divider).setVisibility(View.GONE);
		}

		String assignedEmployee = "";
		if (!record.getString("user_id").equals("false")) {
			ODataRow employeeRow = record.getM2ORecord("user_id").browse();
			assignedEmployee = employeeRow.getString("name");
			TextView txtEmployeeName = (TextView) findViewById(R.id.task_assigned_to);
			txtEmployeeName.setText(assignedEmployee);
		} else {
			// removing layout if not exists
			findViewById(R.id.assigned_to_layout).setVisibility(View.GONE);
			findViewById(R.id.assigner_divider).setVisibility(View.GONE);
		}

		String reviewerEmployee = "";
		if (!record.getString("reviewer_id").equals("false")) {
			ODataRow employeeRow = record.getM2ORecord("reviewer_id").browse();
			reviewerEmployee = employeeRow.getString("name");

			TextView txtEmployeeName = (TextView) findViewById(R.id.task_reviewer);
			txtEmployeeName.setText(reviewerEmployee);
		} else {
			// removing layout if not exists
			findViewById(R.id.reviewer_layout).setVisibility(View.GONE);
		}

		// removing divider if all layout not exists
		if (projectName == "" && assignedEmployee == ""
				&& reviewerEmployee == "") {
			findViewById(R.id.task_divider).setVisibility(View.GONE);
		}

		TextView txtStartDate = (TextView) findViewById(R.id.task_start_date);
		TextView txtEndDate = (TextView) findViewById(R.id.task_end_date);
		String startDate = record.getString("date_start");
		String endDate = record.getString("date_end");

		// converting date
		if (!startDate.equals("false") && !endDate.equals("false")) {
			startDate = displayDateFormat.format(parseDate(startDate));
			endDate = displayDateFormat.format(parseDate(endDate));
			txtStartDate.setText(startDate);
			txtEndDate.setText(endDate);
		} else if (!startDate.equals("false")) {
			startDate = displayDateFormat.format(parseDate(startDate));
			txtStartDate.setText(startDate);
			txtEndDate.setText("-");
		} else if (!endDate.equals("false")) {
			endDate = displayDateFormat.format(parseDate(endDate));
			txtEndDate.setText(endDate);
			txtStartDate.setText("-");
		} else {
			// removing layout if not exists
			findViewById(R.id.dates_layout).setVisibility(View.GONE);
			findViewById(R.id.date_layout_divider).setVisibility(View.GONE);
		}

		// deadline date
		if (!record.getString("date_deadline").equals("false")) {
			String deadLineDate = displayDateFormat.format(parseFormatDate(
					record.getString("date_deadline"), serverDateFormat));
			TextView txtDeadline = (TextView) findViewById(R.id.deadline_date);
			txtDeadline.setText(deadLineDate);
		} else {
			// removing divider if layout not exists
			findViewById(R.id.deadline_date_layout).setVisibility(View.GONE);
			findViewById(R.id.deadline_divider).setVisibility(View.GONE);
		}

		// Unlike start and end, the last stage update keeps its time of day on the read-only page.
		if (!record.getString("date_last_stage_update").equals("false")) {
			String lastStageUpdateDate = displayDateTimeFormat.format(
					parseDate(record.getString("date_last_stage_update")));
			TextView txtLastUpdateDate = (TextView) findViewById(R.id.last_stage_update);
			txtLastUpdateDate.setText(lastStageUpdateDate);
		} else {
			// removing divider if layout not exists
			findViewById(R.id.last_update_date_layout).setVisibility(View.GONE);
			findViewById(R.id.update_date_divider).setVisibility(View.GONE);
		}

		if (!record.getString("description").equals("false")) {
			String description = record.getString("description");
			TextView txtDescription = (TextView) findViewById(R.id.description);
			txtDescription.setText(description);
		} else {
			// removing layout if not exists
			findViewById(R.id.description_layout).setVisibility(View.GONE);
		}

		// A missing planned_hours shows as "00:00 Hrs"; otherwise the float is converted to text
		// and " Hrs" appended.
		String plannedHours = record.getString("planned_hours").equals("false") ? "00:00"
				: ODateUtils.convertFloatToTime(record
						.getFloat("planned_hours"));
		plannedHours += " Hrs";
		TextView initiallyPlannedHours = (TextView) findViewById(R.id.initially_planned_hours);
		initiallyPlannedHours.setText(plannedHours);

		setWorkLines();

		// scrollable view controls
		final TextView txtWorkInfo = (TextView) this
				.findViewById(R.id.work_info_label);
		final TextView txtExtraInfo = (TextView) this
				.findViewById(R.id.extra_info_label);
		txtWorkInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtWorkInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color));
				txtExtraInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color_light));
				txtWorkInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_focused_background));
				txtExtraInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_normal_background));
				findViewById(R.id.work_lines_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.extra_info_layout).setVisibility(View.GONE);
			}
		});
		txtExtraInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtExtraInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color));
				txtWorkInfo.setTextColor(OResource.color(
						ProjectTaskDetails.this, R.color.text_color_light));
				txtExtraInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_focused_background));
				txtWorkInfo.setBackgroundColor(OResource.color(
						ProjectTaskDetails.this,
						R.color.label_normal_background));
				findViewById(R.id.work_lines_layout).setVisibility(View.GONE);
				findViewById(R.id.extra_info_layout).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Rebuilds workLineRows from the record's work_ids, keeping each line's "_id" as its row id,
	 * and then sorts the list, attaches a new adapter and fits the list's height to its rows.
	 */
	private void setWorkLines() {
		workLineRows = new ArrayList<ProjectTaskWorkRow>();
		boolean hasWorkLines = false;
		if (!record.getString("work_ids").equals("false")) {
			for (ODataRow workRow : record.getO2MRecord("work_ids")
					.browseEach()) {
				hasWorkLines = true;
				// setting work line
				String workSummary = workRow.getString("name").equals("false") ? ""
						: workRow.getString("name");
				float hours = workRow.getString("hours").equals("false") ? 0
						: workRow.getFloat("hours");
				ODataRow user = workRow.getM2ORecord("user_id").browse();
				// The user's "id" is stored on the row; onItemClick compares it with the current
				// OUser id to decide who may edit or delete the line.
				int userId = user.getInt("id");
				String userName = user.getString("name");
				String date = workRow.getString("date").equals("false") ? ""
						: displayDateTimeFormat.format(parseDate(workRow
								.getString("date")));
				workLineRows.add(new ProjectTaskWorkRow(
						workRow.getInt("_id"), workSummary, hours,
						date, userId, userName, true));
				// workLineIds is touched only in edit mode, where initializeControls has just
				// created it; view mode never reads or fills it.
				if (mEditMode)
					workLineIds.add(workRow.getInt("id"));
			}
		}

		// In view mode a task with no work lines shows a placeholder; edit mode always keeps the
		// list visible so lines can be added.
		if (!mEditMode && !hasWorkLines) {
			workLinesList.setVisibility(View.GONE);
			findViewById(R.id.no_work_lines_layout).setVisibility(View.VISIBLE);
		}

		// sorting work-lines
		sortCollection();
		workLineAdapter = new WorkLineAdapter(this,
				R.layout.task_work_line_record_item);
		workLinesList.setAdapter(workLineAdapter);
		setListViewHeightBasedOnChildren(workLinesList);
	}

	// sorting collection by date
	private void sortCollection() {
		Collections.sort(workLineRows, new Comparator<ProjectTaskWorkRow>() {

			@Override
			public int compare(ProjectTaskWorkRow lhs, ProjectTaskWorkRow rhs) {
				Date firstDate = new Date();
				Date secondDate = new Date();

				// Empty or unreadable dates fail to parse. Each side not yet parsed then keeps the
				// current time from when the comparison began, so such rows sort among the newest.
				try {
					firstDate = displayDateTimeFormat.parse(lhs.getDate());
					secondDate = displayDateTimeFormat.parse(rhs.getDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return secondDate.compareTo(firstDate);
			}
		});
	}

	// This method will display sheet for editing or deleting work lines
	private void showMaintainWorkLineSheet(ProjectTaskWorkRow workRow) {
		BottomSheet.Builder builder = new BottomSheet.Builder(this);
		builder.listener(this);

		builder.setIconColor(getResources().getColor(R.color.theme_primary_dark));
		builder.setTextColor(getResources().getColor(R.color.text_color));

		builder.setData(workRow);
		builder.title("Manipulate Work Line");
		builder.menu(R.menu.menu_edit_delete_menu);
		mSheet = builder.create();
		mSheet.show();
	}

	// Parsing date and converting date from server to local
	private Date parseDate(String strDate) {
		Date date = null;
		try {
			// parsing date
			date = serverDateTimeFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// converting from server time zone to local
		return ODateUtils.convertFromServerTimeZoneToDevice(date);
	}

	/**
	 * Returns null when the text does not match the format.
	 */
	private Date parseFormatDate(String strDate, SimpleDateFormat format) {
		Date date = null;
		try {
			// parsing date
			date = format.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SearchM2OItemActivity.class);
		Bundle data = null;

		switch (v.getId()) {
		case R.id.edt_project_name:
			data = new Bundle();
			data.putInt("selected_id", projectId);
			// item_key tells the search screen which list to show and comes back in the result so
			// onActivityResult knows which field to fill; selected_id passes the current choice,
			// or -1 for none.
			data.putString("item_key", SearchM2OItemActivity.Type.Project.toString());
			data.putString("selected_class", "t");
			data.putString("hint", "Project");
			break;
		case R.id.edt_task_assigned_to:
			data = new Bundle();
			data.putInt("selected_id", assignedToId);
			data.putString("item_key", SearchM2OItemActivity.Type.User.toString());
			data.putString("selected_class", "t");
			data.putString("hint", "Assigned user");
			break;
		case R.id.edt_task_reviewer:
			data = new Bundle();
			data.putInt("selected_id", reviewerId);
			data.putString("item_key", SearchM2OItemActivity.Type.ReviewerUser.toString());
			data.putString("selected_class", "t");
			data.putString("hint", "Reviewer user");
			break;
		case R.id.btnAddWorkLine:
			showAddWorkLineDialog(null);
			break;
		case R.id.edt_task_create_start_date:
		case R.id.edt_task_end_date:
		case R.id.edt_task_create_deadline:
		case R.id.edt_task_last_update_date:
			// Resetting both counts makes the first callback of this picker, and of the time
			// picker it may chain, the one that takes effect.
			numberDatePickerCall = 0;
			numberTimePickerCall = 0;
			int currentYear = 0, currentMonth = 0, currentDay = 0;

			if (v.getId() == R.id.edt_task_end_date) {
				currentYear = endYear;
				currentMonth = endMonth;
				currentDay = endDay;
				dateEdtId = R.id.edt_task_end_date;
			} else if (v.getId() == R.id.edt_task_create_start_date) {
				currentYear = startYear;
				currentMonth = startMonth;
				currentDay = startDay;
				dateEdtId = R.id.edt_task_create_start_date;
			} else if (v.getId() == R.id.edt_task_last_update_date) {
				currentYear = luYear;
				currentMonth = luMonth;
				currentDay = luDay;
				dateEdtId = R.id.edt_task_last_update_date;
			} else if (v.getId() == R.id.edt_task_create_deadline) {
				currentYear = deadlineYear;
				currentMonth = deadlineMonth;
				currentDay = deadlineDay;
				dateEdtId = R.id.edt_task_create_deadline;
			}

			// The picker opens on that field's stored date: today, the record's value, or the last
			// pick.
			DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener,
					currentYear, currentMonth, currentDay);
			dpd.setCancelable(false);
			dpd.setTitle("Select Date");
			dpd.show();
			break;
		}

		// Only the three search fields fill data; the other cases just open dialogs and start no
		// activity.
		if (data != null) {
			intent.putExtras(data);
			startActivityForResult(intent, START_SEARCH_ITEM_ACTIVITY);
		}
	}

	// validating start and end date
	private boolean checkDateValidation(String fromDate, String endDate) {

		Date firstDate = null;
		Date secondDate = null;
		try {
			firstDate = displayDateFormat.parse(fromDate);
			secondDate = displayDateFormat.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return !firstDate.after(secondDate);
	}

	// validating start and end time
	private boolean checkTimeValidation(String fromDate, String endDate) {

		Date firstDate = null;
		Date secondDate = null;
		try {
			firstDate = displayDateTimeFormat.parse(fromDate);
			secondDate = displayDateTimeFormat.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return !firstDate.after(secondDate);
	}

	// This method is used for adding or editing a work line of the task
	private void showAddWorkLineDialog(final ProjectTaskWorkRow workLine) {
		workLineList = new ArrayList<ProjectTaskWorkRow>();
		if (workLineRows != null)
			workLineList.addAll(workLineRows);
		// inflating work line dialog
		LayoutInflater inflater = getLayoutInflater();
		View edtView = inflater.inflate(R.layout.add_workline_dialog, null);

		final EditText edtWorkSummary = (EditText) edtView
				.findViewById(R.id.edt_work_summary);
		final EditText edtWorkHours = (EditText) edtView
				.findViewById(R.id.edt_work_spent_hours);
		edtWorkHours.setText("00");
		final EditText edtWorkMinutes = (EditText) edtView
				.findViewById(R.id.edt_work_spent_minutes);
		edtWorkMinutes.setText("00");
		// Pointing the edtDialogDate field at this dialog's view makes the work-line picker
		// listeners write into it.
		edtDialogDate = (TextView) edtView.findViewById(R.id.edt_work_date);
		edtDialogDate.setText(displayDateTimeFormat.format(new Date()));
		// The counts are reset so the first date and time callbacks act, and the picker opens on
		// the work-line state: the last pick or the date of the line being edited.
		edtDialogDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				numberTimePickerCall = 0;
				numberDatePickerCall = 0;

				DatePickerDialog dpd = new DatePickerDialog(
						ProjectTaskDetails.this, workLineDateListener,
						workYear, workMonth, workDay);
				dpd.setCancelable(false);
				dpd.setTitle("Select Date");
				dpd.show();
			}
		});

		// creating dialog
		final AlertDialog innerDialog = new AlertDialog.Builder(
				ProjectTaskDetails.this)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setCancelable(false).create();
		innerDialog.setView(edtView);

		if (workLine == null) {
			innerDialog.setTitle("Add Work Line");
		} else {
			// setting title
			innerDialog.setTitle("Edit Work Line");

			// filling control data
			edtWorkSummary.setText(workLine.getWorkSummary());
			String hours = "00";
			String minutes = "00";
			// A line with zero hours keeps "00" in both boxes; otherwise the converted float is
			// split at ':' into hours and minutes.
			if (workLine.getHours() != 0) {
				String[] timeArray = ODateUtils.convertFloatToTime(
						workLine.getHours()).split(":");
				hours = timeArray[0];
				minutes = timeArray[1];
			}
			edtWorkHours.setText(hours);
			edtWorkMinutes.setText(minutes);
			// The edited line's date seeds the work-line picker state, so the picker opens on that
			// date and time.
			if (!workLine.getDate().equals("")) {
				Date fdate = parseFormatDate(workLine.getDate(), displayDateTimeFormat);
				workDay = Integer.parseInt(DateFormat.format("dd", fdate)
						.toString());
				// date pickers use zero-based months
				workMonth = Integer.parseInt(DateFormat.format("MM", fdate)
						.toString()) - 1;
				workYear = Integer.parseInt(DateFormat.format("yyyy", fdate)
						.toString());
				workHour = Integer.parseInt(DateFormat.format("HH", fdate)
						.toString());
				workMinute = Integer.parseInt(DateFormat.format("mm", fdate)
						.toString());

				edtDialogDate.setText(displayDateTimeFormat.format(fdate));
			}
		}

		// show dialog
		innerDialog.show();

		// getButton returns the buttons only after show(). Replacing their click listener bypasses
		// the dialog's automatic dismiss, so it closes only when innerDialog.dismiss is called.
		innerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String workSummary = edtWorkSummary.getText()
								.toString();
						final String hours, minutes;
						if (edtWorkHours.getText().toString().equals("")) {
							hours = "00";
						} else {
							hours = edtWorkHours.getText().toString();
						}
						if (edtWorkMinutes.getText().toString().equals("")) {
							minutes = "00";
						} else {
							minutes = edtWorkMinutes.getText().toString();
						}
						// An empty date field is saved as the current time in display format.
						final String date;
						if (edtDialogDate.getText().toString().equals("")) {
							date = displayDateTimeFormat.format(new Date());
						} else {
							date = edtDialogDate.getText().toString();
						}

						// The line is credited to the current user. When editing, refreshList
						// keeps the row's existing user and changes only summary, hours and date.
						OUser mUser = OUser.current(ProjectTaskDetails.this);
						final int userId = mUser.getUserId();
						final String userName = mUser.getName();

						// An empty summary closes the dialog without adding or changing any line.
						if (!workSummary.equals("")) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									// refreshing work line listview
									refreshList(workSummary, hours, minutes,
											date, userId, userName, workLine);
									innerDialog.dismiss();
								}
							}).start();
						} else {
							innerDialog.dismiss();
						}
					}
				});

		innerDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						innerDialog.dismiss();
					}
				});
	}

	// refreshing work line listview
	private void refreshList(final String workSummary, final String hours,
			final String minutes, final String date, final int userId,
			final String userName, final ProjectTaskWorkRow workLine) {
		// refreshing listview on UI thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// hiding listview
				workLinesList.setVisibility(View.GONE);

				// checking we are creating or editing work line
				if (workLine == null) {
					// New lines go to the top with id 0, which marks them as not yet stored for
					// both save paths.
					workLineList.add(
							0,
							new ProjectTaskWorkRow(
									0,
									workSummary,
									ODateUtils.convertTimeToFloat(hours,
											minutes), date, userId, userName,
									true));
					Toast.makeText(ProjectTaskDetails.this,
							"Work line created", Toast.LENGTH_LONG).show();
				} else {
					// finding row position in work lines list
					int index = getWorkLineRow(workLine.getWorkLineId(),
							workLine.getWorkSummary());
					if (index != -1) {
						workLineList.get(index).setWorkSummary(workSummary);
						workLineList.get(index).setHours(
								ODateUtils.convertTimeToFloat(hours, minutes));
						workLineList.get(index).setDate(date);
						Toast.makeText(ProjectTaskDetails.this,
								"Work line edited", Toast.LENGTH_LONG).show();
					}
				}

				// assign work lines to original list
				workLineRows.clear();
				workLineRows.addAll(workLineList);

				// creating adapter for work lines
				workLineAdapter = new WorkLineAdapter(ProjectTaskDetails.this,
						R.layout.task_work_line_record_item);
				workLinesList.setAdapter(workLineAdapter);

				// invalidating views
				workLinesList.setVisibility(View.VISIBLE);
				workLinesList.invalidateViews();
				workLineAdapter.notifyDataSetChanged();

				setListViewHeightBasedOnChildren(workLinesList);
			}
		});
	}

	// displaying access denied dialog
	private void showAccessDeniedDialog() {
		final AlertDialog innerDialog = new AlertDialog.Builder(
				ProjectTaskDetails.this)
				.setPositiveButton("OK", null).setCancelable(false).create();
		innerDialog.setTitle("Access Denied");
		innerDialog
				.setMessage("The requested operation cannot be completed due to security restrictions. Please contact your system administrator.");
		innerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button btnOk = innerDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						innerDialog.dismiss();
					}
				});
			}
		});

		innerDialog.show();
	}

	// finding position of work line and returning its position
	private int getWorkLineRow(int workLineId, String workSummary) {
		int index = -1;
		if (workLineRows != null) {
			for (int i = 0; i < workLineRows.size(); i++) {
				ProjectTaskWorkRow workRow = workLineRows.get(i);
				if (workRow.getWorkLineId() == workLineId
						&& workRow.getWorkSummary().equals(workSummary))
					index = i;
			}
		}
		return index;
	}

	/**
	 * Runs the chosen sheet action on the row given to builder.setData in
	 * showMaintainWorkLineSheet.
	 */
	@Override
	public void onItemClick(BottomSheet bottomSheet, MenuItem menuItem,
			Object object) {
		// The object is the row given to builder.setData in showMaintainWorkLineSheet.
		mSheet.dismiss();
		ProjectTaskWorkRow workRow = (ProjectTaskWorkRow) object;

		// getting logged in user id
		OUser mUser = OUser.current(this);
		int userId = mUser.getUserId();

		switch (menuItem.getItemId()) {
		case R.id.menu_work_line_edit:
			// Only the user who recorded the line may edit it; anyone else gets the access-denied
			// dialog.
			if (workRow.getUserId() == userId) {
				showAddWorkLineDialog(workRow);
			} else {
				showAccessDeniedDialog();
			}
			break;

		case R.id.menu_work_line_delete:
			if (workRow.getUserId() == userId) {
				int index = getWorkLineRow(workRow.getWorkLineId(),
						workRow.getWorkSummary());
				// Deleting only marks the row inactive, so it stays in workLineRows. Both save
				// paths then delete a stored line, and the adapter draws the row with the empty
				// work_line_null_item layout.
				workLineRows.get(index).setIsActive(false);

				Toast.makeText(ProjectTaskDetails.this, "Work line edited",
						Toast.LENGTH_LONG).show();

				sortCollection();
				workLineAdapter.notifyDataSetChanged();
			} else {
				showAccessDeniedDialog();
			}

			break;
		}
	}

	/**
	 * A tap on any row of the form's list opens the edit/delete sheet for that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ProjectTaskWorkRow workRow = (ProjectTaskWorkRow) parent
				.getItemAtPosition(position);
		// show work line sheet for edit and delete operations
		showMaintainWorkLineSheet(workRow);
	}

	// setting height of listview based on its children
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		WorkLineAdapter listAdapter = (WorkLineAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, listItem, listView);
			// Only the first view gets layout params with the measure-spec width and wrap-content
			// height; the same variable is passed back to getView as the convertView argument.
			if (i == 0) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// selected_item is "id:name": "7:Alpha" sets that field's id to 7 and its text to "Alpha".
		// An id of -1 stores -1 and clears the text, so the save sends false for that field.
		if (requestCode == START_SEARCH_ITEM_ACTIVITY && resultCode != RESULT_CANCELED) {
			String itemKey = data.getExtras().getString("item_key");
			String selectedItems = data.getExtras().getString("selected_item");
			String[] str = selectedItems.split(":");
			if (Integer.parseInt(str[0]) != -1) {
				if (itemKey.equals(SearchM2OItemActivity.Type.Project.toString())) {
					projectId = Integer.parseInt(str[0]);
					edtProjectName.setText(str[1]);
				} else if (itemKey.equals(SearchM2OItemActivity.Type.User.toString())) {
					assignedToId = Integer.parseInt(str[0]);
					edtTaskAssignedTo.setText(str[1]);
				} else if (itemKey.equals(SearchM2OItemActivity.Type.ReviewerUser.toString())) {
					reviewerId = Integer.parseInt(str[0]);
					edtTaskReviewer.setText(str[1]);
				}
			} else {
				if (itemKey.equals(SearchM2OItemActivity.Type.Project.toString())) {
					projectId = Integer.parseInt(str[0]);
					edtProjectName.setText("");
				} else if (itemKey.equals(SearchM2OItemActivity.Type.User.toString())) {
					assignedToId = Integer.parseInt(str[0]);
					edtTaskAssignedTo.setText("");
				} else if (itemKey.equals(SearchM2OItemActivity.Type.ReviewerUser.toString())) {
					reviewerId = Integer.parseInt(str[0]);
					edtTaskReviewer.setText("");
				}
			}

		}
	}

	/**
	 * Reads the activity's workLineRows field on every call, so it always follows the current list
	 * object. Inactive rows are still counted and drawn with the empty layout.
	 */
	private class WorkLineAdapter extends BaseAdapter {

		private Context context;
		private int layoutResource;

		public WorkLineAdapter(Context context, int layoutResource) {
			this.context = context;
			this.layoutResource = layoutResource;
		}

		@Override
		public int getCount() {
			return workLineRows.size();
		}

		@Override
		public Object getItem(int position) {
			return workLineRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position; rows are looked up by the object that
			// getItemAtPosition returns.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ProjectTaskWorkRow workRow = (ProjectTaskWorkRow) getItem(position);

			View view;
			// A fresh view is inflated for every row; convertView is never reused.
			if (workRow.isActive()) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutResource, parent, false);

				final TextView txtWorkSummary = (TextView) view
						.findViewById(R.id.work_summary);
				final TextView txtDoneBy = (TextView) view
						.findViewById(R.id.work_done_by);
				final TextView txtDate = (TextView) view
						.findViewById(R.id.work_date);
				final TextView txtTimeSpent = (TextView) view
						.findViewById(R.id.work_time_spent);

				txtWorkSummary.setText(workRow.getWorkSummary());
				txtDoneBy.setText(workRow.getUserName());

				String hours = ODateUtils.convertFloatToTime(workRow.getHours());
				txtTimeSpent.setText(hours + " Hrs");

				// A line with no date hides the date text instead of showing an empty value.
				if (!workRow.getDate().equals("")) {
					txtDate.setText(workRow.getDate());
				} else {
					txtDate.setVisibility(View.GONE);
				}
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.work_line_null_item, parent,
						false);
			}

			return view;
		}
	}

	// creating or updating the project task on server in background
	private class ProjectTaskOperation extends AsyncTask<OValues, Void, Boolean> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = new ProgressDialog(ProjectTaskDetails.this);
			mDialog.setTitle(R.string.title_please_wait);
			mDialog.setMessage("Creating work lines");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(OValues... params) {
			Boolean success;
			try {
				Thread.sleep(500);

				OValues values = params[0];

				// setting work lines
				final List<Object> work_line = new ArrayList<Object>();
				ProjectTaskWork taskWork = new ProjectTaskWork(
						ProjectTaskDetails.this, null);
				for (ProjectTaskWorkRow workRow : workLineRows) {
					// A deleted line is not sent: a new one is skipped, and a loaded one stays in
					// workLineIds, so it is deleted below.
					if (!workRow.isActive())
						continue;
					List<Object> w_line = new ArrayList<Object>();
					// A stored line's local id is mapped to its server id before anything is sent.
					if (workRow.getWorkLineId() != 0) {
						Integer workLineId = taskWork
								.selectServerId(workRow.getWorkLineId());
						// An update command is built only for lines that were loaded from the
						// server in edit mode.
						if (workLineIds.contains(workLineId)) {
							w_line.add(1);
							w_line.add(workLineId);
							HashMap<String, Object> object = new HashMap<String, Object>();
							object.put("name", workRow.getWorkSummary());
							object.put(
									"date",
									serverDateTimeFormat.format(ODateUtils.convertDeviceTimeZoneToServer(parseFormatDate(
											workRow.getDate(), displayDateTimeFormat))));
							object.put("hours", workRow.getHours());
							w_line.add(object);
						}
						// workLineId is an Integer, so remove(Object) drops that value from the
						// list rather than the element at that index; this is what keeps updated
						// lines from being deleted below.
						workLineIds.remove(workLineId);
					} else {
						// A new line is sent as [0, false, values] with task_id 0 and the user id
						// stored on the row.
						w_line.add(0);
						w_line.add(false);
						HashMap<String, Object> object = new HashMap<String, Object>();
						object.put("task_id", 0);
						object.put("name", workRow.getWorkSummary());
						object.put(
								"date",
								serverDateTimeFormat.format(ODateUtils.convertDeviceTimeZoneToServer(parseFormatDate(
										workRow.getDate(), displayDateTimeFormat))));
						object.put("hours", workRow.getHours());
						object.put("user_id", workRow.getUserId());
						w_line.add(object);
					}

					work_line.add(w_line);
				}

				// work lines left over are deleted on server
				if (workLineIds.size() > 0) {
					for (Integer lineId : workLineIds) {
						List<Object> w_line = new ArrayList<Object>();
						w_line.add(2);
						w_line.add(lineId);
						w_line.add(false);
						work_line.add(w_line);
					}
				}

				ORecordValues data = new ORecordValues();
				data.put("name", values.getString("name")); // Name
				// Each local id is mapped to its server id through selectServerId; ids still at -1
				// are left out of data.
				if (projectId != -1)
					data.put("project_id", new ProjectProject(
							ProjectTaskDetails.this, null)
							.selectServerId(values.getInt("project_id")));

				if (assignedToId != -1)
					data.put("user_id",
							new ResUsers(ProjectTaskDetails.this, null)
									.selectServerId(values.getInt("user_id")));

				if (reviewerId != -1)
					data.put("reviewer_id",
							new ResUsers(ProjectTaskDetails.this, null)
									.selectServerId(values
											.getInt("reviewer_id")));

				// updating date_deadline if not false
				if (!values.getString("date_deadline").equals("false")) {
					data.put("date_deadline",
							values.getString("date_deadline"));
				}
				// updating date_start if not false
				if (!values.getString("date_start").equals("false")) {
					data.put("date_start", values.getString("date_start"));
				}
				// updating date_end if not false
				if (!values.getString("date_end").equals("false")) {
					data.put("date_end", values.getString("date_end"));
				}
				// updating description if not false
				if (!values.getString("description").equals("false")) {
					data.put("description", values.getString("description"));
				}
				// updating date_last_stage_update if not false
				if (!values.getString("date_last_stage_update").equals("false")) {
					data.put("date_last_stage_update", values
							.getString("date_last_stage_update"));
				}

				data.put("stage_id", new ProjectTaskType(
						ProjectTaskDetails.this, null).selectServerId(values
						.getInt("stage_id")));

				// planned_hours is read back from OValues as text and parsed as a float; priority
				// below is sent as a string.
				data.put("planned_hours",
						Float.parseFloat(values.get("planned_hours").toString()));

				data.put("priority", String.valueOf(values.getInt("priority")));

				data.put("work_ids", work_line);

				// creating task
				if (record == null) {

					// customizing dialog message
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mDialog.setMessage("Creating Task");
						}
					});
					Thread.sleep(500);

					// The server returns the new task's id; a row holding only that id is passed
					// to quickCreateRecord.
					int new_id = projectTask.getServerDataHelper()
							.createOnServer(data);
					values.put("id", new_id);
					// The new row is a local of its own, so the record field stays null and
					// onPostExecute still reports "Task created".
					ODataRow newRecord = new ODataRow();
					newRecord.put("id", new_id);
					projectTask.quickCreateRecord(newRecord);
				} else {

					// customizing dialog message
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mDialog.setMessage("Updating Task");
						}
					});
					Thread.sleep(500);

					// Updates by the record's server "id", then passes the same record to
					// quickCreateRecord.
					projectTask.getServerDataHelper().updateOnServer(data,
							record.getInt("id"));
					projectTask.quickCreateRecord(record);
				}

				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();

			// On failure only the progress dialog closes; the activity stays open with everything
			// the user entered.
			if (success) {
				Toast.makeText(ProjectTaskDetails.this,
						(record != null ? "Task updated" : "Task created"),
						Toast.LENGTH_LONG).show();

				finish();
			}
		}
	}
}
