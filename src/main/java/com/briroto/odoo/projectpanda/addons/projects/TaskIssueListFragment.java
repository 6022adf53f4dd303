/*
 * Lists the tasks or issues of one project stage, taking "stage_id", "project_id" and "type" from
 * its arguments. A type of "task" selects the task model and row layout; any other value selects
 * issues. A cursor loader queries the chosen model's URI, filtered by stage, project and optional
 * search text, and the cursor goes into an OCursorListAdapter. For each row, onViewBind fills the
 * views, looking up the related project, partner and user records. Tapping a row opens the
 * matching detail activity with that row's primary data; the floating button opens it with no data
 * after saving the project id in preferences.
 */
package com.briroto.odoo.projectpanda.addons.projects;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.issues.ProjectIssueDetails;
import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.tasks.ProjectTaskDetails;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.support.addons.fragment.IOnSearchViewChangeListener;
import com.briroto.odoo.projectpanda.core.support.list.OCursorListAdapter;
import com.briroto.odoo.projectpanda.core.utils.BitmapUtils;
import com.briroto.odoo.projectpanda.core.utils.IntentUtils;
import com.briroto.odoo.projectpanda.core.utils.OControls;
import com.briroto.odoo.projectpanda.core.utils.OCursorUtils;
import com.briroto.odoo.projectpanda.core.utils.OPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import briroto.odoo.projectpanda.controls.fab.FloatingActionButton;

/**
 * This Fragment class is used to display the tasks and issues according to the selected Project and stage
 */

public class TaskIssueListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OCursorListAdapter.OnViewBindListener,
        IOnSearchViewChangeListener, View.OnClickListener, AdapterView.OnItemClickListener{

    public static final String KEY = TaskIssueListFragment.class.getSimpleName();
    public static final String EXTRA_KEY_TYPE = "extra_key_type";
    private View mView;

    // Variable declaration...
    private String mCurFilter = null;
    /**
     * The list bound to mAdapter; mCurFilter above holds the search text, and null means no name
     * filter.
     */
    private ListView mTasksList = null;
    private OCursorListAdapter mAdapter = null;
    private boolean syncRequested = false;
    /**
     * Both ids stay -1 only until onViewCreated reads the arguments.
     */
    private int mCurrentStage = -1;
    private int mCurrentProjectId = -1;
    private String mCurrentType = null;
    /**
     * Chosen in onViewCreated; its uri() is what the loader queries.
     */
    private OModel mCurrentModel = null;

    private SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat stringformatter = new SimpleDateFormat("dd MMM yyyy");

    public TaskIssueListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Showing the action bar items on this fragment.
        setHasOptionsMenu(true);

        // The later code looks up listview, fabButton, loadingProgress, swipe_container,
        // customer_no_items, icon, title and subTitle in this layout.
        return inflater.inflate(R.layout.common_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        // initialization
        mCurrentStage = getArguments().getInt("stage_id");
        // A missing key reads as 0, so the loader would then filter on stage or project id 0.
        mCurrentProjectId = getArguments().getInt("project_id");
        // Only the exact string "task" selects tasks; every other value is treated as issues here
        // and in each later check.
        mCurrentType = getArguments().getString("type");

        //If condition to check whether we are displaying tasks or issue list
        if(mCurrentType.equals("task")) {
            mCurrentModel = new ProjectTask(getActivity(), null);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Tasks"); //Changing the action bar title
            // The adapter starts without a cursor; onLoadFinished supplies one.
            mAdapter = new OCursorListAdapter(getActivity(), null, R.layout.task_record_item);
        }
        else {
            mCurrentModel = new ProjectIssue(getActivity(), null);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Issues"); //Changing the action bar title
            mAdapter = new OCursorListAdapter(getActivity(), null, R.layout.issue_record_item);
        }

        // Binding the list of tasks
        mTasksList = (ListView) view.findViewById(R.id.listview);
        mAdapter.setOnViewBindListener(this);
        // Section indexing is keyed on the "name" column.
        mAdapter.setHasSectionIndexers(true, "name");
        // Loader 0 is started after this setup, so rows bind only once the adapter and its bind
        // listener exist.
        mTasksList.setAdapter(mAdapter);

        //Setting item Listener
        mTasksList.setOnItemClickListener(this);

        // On floating button is clicked for adding new task/issue
        setHasFloatingButton(view, R.id.fabButton, mTasksList, this);

        //Loading the records
        getLoaderManager().initLoader(0, null, this);
    }

    //This method is used for data binding
    @Override
    public void onViewBind(View view, Cursor cursor, ODataRow row) {

        //If condition to check whether we are displaying tasks or issue list
        if(mCurrentType.equals("task")) {

            //Summary
            OControls.setText(view, R.id.task_summary, row.getString("name"));

            // getting project name and assigning it to textview
            if (!row.getString("project_id").equals("false")) {
                // A related column holding the string "false" means it is empty, so it is checked
                // before any lookup.
                ProjectProject project = new ProjectProject(getActivity(), null);
                // A local lookup is made for each bound row, so scrolling repeats these browses.
                ODataRow projectdata = project.browse(row.getInt("project_id"));
                //assigning the name of a project
                OControls.setText(view, R.id.task_project, projectdata.getString("name"));
                OControls.setVisible(view, R.id.task_project);
            } else {
                OControls.setGone(view, R.id.task_project);
            }

            //Assigning the priority to rating bar
            int priority = row.getInt("priority");
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.task_rating);
            // The priority number is used directly as the star count; for example, priority 2
            // shows two stars.
            ratingBar.setRating(priority);


            //Assigned Member
            if (!row.getString("user_id").equals("false")) {
                ResUsers resUser = new ResUsers(getActivity(), null);
                ODataRow resRow = resUser.browse(row.getInt("user_id"));

                // The stored image string is decoded into a bitmap, and then rounded for the
                // avatar.
                Bitmap bitmap = BitmapUtils.getBitmapImage(getActivity(), resRow.getString("image_small"));
                Bitmap roundBitmap = BitmapUtils.getRoundedImageBitmap(getActivity(), bitmap);

                OControls.setImage(view, R.id.task_member_image, roundBitmap);
                OControls.setVisible(view, R.id.task_member_image);
            } else {
                OControls.setGone(view, R.id.task_member_image);
            }

            // "false" means unset and counts as 0; otherwise hours are rounded. For example, 2.6
            // effective and 8.0 planned show "3/8 Hour(s)".
            int spentTime = row.getString("effective_hours").equals("false") ? 0 : Math.round(row.getFloat("effective_hours"));
            int totalTime = row.getString("planned_hours").equals("false") ? 0 : Math.round(row.getFloat("planned_hours"));

            //Effective and planned hours
            OControls.setText(view, R.id.task_time_spent, spentTime + "/" + totalTime + " Hour(s)");
        }
        else{

            //Summary
            OControls.setText(view, R.id.issue_summary, row.getString("name"));

            //Assigning Customer
            if (!row.getString("partner_id").equals("false")) {
                ResPartner partner = new ResPartner(getActivity(), null);
                // If no partner row is found, the customer text is left as it was.
                ODataRow partnerdata = partner.browse(row.getInt("partner_id"));
                //assigning the name of the customer
                if(partnerdata != null)
                    OControls.setText(view, R.id.issue_customer, partnerdata.getString("name"));
            } else {
                // An empty customer is shown as blank text rather than hiding the view.
                OControls.setText(view, R.id.issue_customer, "");
            }

            //Assigning priority to rating bar
            int priority = row.getInt("priority");
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.issue_rating);
            ratingBar.setRating(priority);

            //Assigned Member
            if (!row.getString("user_id").equals("false")) {
                ResUsers resUser = new ResUsers(getActivity(), null);
                ODataRow resRow = resUser.browse(row.getInt("user_id"));
                // The image view is shown whenever a user is set, even if no image data exists.
                OControls.setVisible(view, R.id.issue_member_image);
                // Shows no image when the user record holds "false" instead of image data.
                if(!resRow.getString("image_small").equals("false")) {
                    Bitmap bitmap = BitmapUtils.getBitmapImage(getActivity(), resRow.getString("image_small"));
                    Bitmap roundBitmap = BitmapUtils.getRoundedImageBitmap(getActivity(), bitmap);

                    OControls.setImage(view, R.id.issue_member_image, roundBitmap);
                } else {
                    // A null bitmap clears any picture left from a previous binding of this row
                    // view.
                    OControls.setImage(view, R.id.issue_member_image, (Bitmap) null);
                }
            } else {
                // Issues with no assignee hide the avatar entirely.
                OControls.setGone(view, R.id.issue_member_image);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Both filters are always added, so whereArgs always has at least two entries and the
        // selection is always applied. Search text also filters on the name.
        String where = "stage_id = ? and project_id = ?";
        List<String> whereArgs = new ArrayList<String>();

        whereArgs.add(mCurrentStage+"");
        whereArgs.add(mCurrentProjectId+"");
        if (mCurFilter != null) {
            where += " and name like ?";
            // The search text is wrapped in wildcards; for example, "bug" matches any name
            // containing "bug".
            whereArgs.add("%" + mCurFilter + "%");
        }

        String selection = (whereArgs.size() > 0) ? where :
                null;
        String[] args = (whereArgs.size() > 0) ? whereArgs
                .toArray(new String[whereArgs.size()]) : null;

        String sortOrder = null;

        // Only tasks get an explicit order, newest date_start first; issues pass null and take the
        // provider's default order.
        if(mCurrentType.equals("task")) {
            sortOrder = "date_start DESC";
        }
        // The query goes to the selected model's URI, and so to that model's content provider.
        return new CursorLoader(getActivity(),
                mCurrentModel.uri(), null, selection, args, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        mAdapter.changeCursor(cursor);

        // A non-empty result shows the list; an empty result shows the "no items" placeholder with
        // a type-specific title.
        if (cursor.getCount() > 0) {
            // The view switch runs 500 ms later on a Handler made on this thread, which for loader
            // callbacks is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OControls.setGone(mView, R.id.loadingProgress);
                    OControls.setVisible(mView, R.id.swipe_container);
                    OControls.setGone(mView, R.id.customer_no_items);
                }
            }, 500);
        }
        else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OControls.setGone(mView, R.id.loadingProgress);
                    OControls.setGone(mView, R.id.swipe_container);
                    OControls.setVisible(mView, R.id.customer_no_items);
                    // Tasks and issues both use the task icon for the empty state.
                    OControls.setImage(mView, R.id.icon, R.drawable.ic_action_task);
                    if(mCurrentType.equals("task"))
                        OControls.setText(mView, R.id.title, "No Tasks Found !");
                    else
                        OControls.setText(mView, R.id.title, "No Issues Found !");

                    OControls.setText(mView, R.id.subTitle, "");
                }
            }, 500);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it stops reading the one the loader is releasing.
        mAdapter.changeCursor(null);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so the action bar shows none while this fragment
        // adds its menu.
        menu.clear();
    }

    /**
     * Handles the action bar items of this fragment
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchViewTextChange(String newFilter) {

        mCurFilter = newFilter;
        // Restarting loader 0 makes onCreateLoader rebuild the where clause with the new text.
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public void onSearchViewClose() {

    }

    //Called When item in the ActionButton is clicked
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fabButton:
                //Opening the create new task wizard to get the details of task/issue from user
                OPreferenceManager preferenceManager = new OPreferenceManager(getActivity());
                // The current project id is stored under "select_project_id" before the detail
                // screen opens without a record.
                preferenceManager.putInt("select_project_id",mCurrentProjectId);
                loadActivity(null);
            break;
        }
    }


    /**
     * A null row gives a null bundle; otherwise the bundle is built from the row's primary data.
     */
    private void loadActivity(ODataRow row) {
        Bundle data = null;
        if (row != null) {
            data = row.getPrimaryBundleData();
        }
        if(mCurrentType.equals("task")) {
            IntentUtils.startActivity(getActivity(), ProjectTaskDetails.class, data);
        }
        else {
            IntentUtils.startActivity(getActivity(), ProjectIssueDetails.class, data);
        }
    }

    /**
     * For opening the task or issue detail activity
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter item is the cursor positioned at that row, which is copied into an ODataRow
        // here.
        ODataRow row = OCursorUtils.toDatarow((Cursor) mAdapter.getItem(position));
        // The type chosen in onViewCreated decides whether the task or the issue detail activity
        // opens.
        loadActivity(row);
    }

    /**
     * Does nothing if the layout has no view with res_id; the list is linked to the button only
     * when one is given.
     */
    public void setHasFloatingButton(View view, int res_id, ListView ls, View.OnClickListener onClickListener) {
        FloatingActionButton mFab = (FloatingActionButton) view.findViewById(res_id);
        if (mFab != null) {
            if (ls != null) {
                mFab.listenTo(ls);
            }
            mFab.setOnClickListener(onClickListener);
        }
    }
}
