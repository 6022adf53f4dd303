/*
 * Fragment that loads one project from the local store by the "_id" argument and fills in the
 * project name and the customer name. Clicks on the Tasks and Issues entries go to the registered
 * listener as the string "task" or "issue"; the fragment itself never switches screens.
 */
package com.briroto.odoo.projectpanda.addons.projects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.utils.OControls;

/**
 * The project given by the "_id" argument: its name and customer, and the entries Tasks and Issues,
 * which ask the listener to show that list.
 */
public class ProjectDetails extends Fragment implements View.OnClickListener {

    private ProjectTaskIssueListener listener = null;

    /**
     * Only one listener is kept. Without one, clicks do nothing.
     */
    public void registerListener(ProjectTaskIssueListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Project Details");
        // A null user makes the model use the signed-in user. browse returns null when no row has
        // that id, and the fields then stay as laid out.
        ODataRow project = new ProjectProject(getActivity(), null).browse(getArguments().getInt("_id"));
        if (project != null) {
            OControls.setText(view, R.id.project_name, project.getString("name"));
            // browse() returns null when partner_id is unset, which shows as an empty customer.
            ODataRow customer = project.getM2ORecord("partner_id").browse();
            OControls.setText(view, R.id.project_customer, customer != null ? customer.getString("name") : "");
        }
        view.findViewById(R.id.project_tasks).setOnClickListener(this);
        view.findViewById(R.id.project_issues).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any clicked view other than project_tasks, which here means project_issues, reports
            // "issue".
            listener.showProjectTaskIssue(v.getId() == R.id.project_tasks ? "task" : "issue");
        }
    }

    public interface ProjectTaskIssueListener {
        void showProjectTaskIssue(String type);
    }
}
