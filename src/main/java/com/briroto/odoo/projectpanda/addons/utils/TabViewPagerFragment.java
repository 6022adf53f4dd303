/*
 * Reads all stages from the local store once, when the view is made, ordered by _id, and feeds
 * them to a ViewPager. A page's position is its index into that list. The index gives the tab
 * title from the stage name and the stage id passed to the page's TaskIssueListFragment, together
 * with the project id and the type.
 */
package com.briroto.odoo.projectpanda.addons.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.projects.TaskIssueListFragment;
import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;

import java.util.List;

/**
 * One tab per stage, each a TaskIssueListFragment of the project ("_id" argument) in that stage,
 * listing tasks or issues as the "type" argument says.
 */
public class TabViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter captures this list and never reloads it, so stages stored later appear only
        // when the view is rebuilt.
        final List<ODataRow> stages = new ProjectTaskType(getActivity(), null)
                .select(new String[]{"_id", "name"}, null, null, "_id");
        final int projectId = getArguments().getInt("_id");
        final String type = getArguments().getString("type");
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager, so the pages belong to this fragment. The state adapter
        // may destroy off-screen pages and rebuild them through getItem.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The page receives the project under "project_id", not "_id".
                args.putInt("project_id", projectId);
                args.putInt("stage_id", stages.get(position).getInt("_id"));
                args.putString("type", type);
                TaskIssueListFragment fragment = new TaskIssueListFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return stages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return stages.get(position).getString("name");
            }
        });
    }
}
