/*
 * Hosts a project's detail screen and, stacked above it, a tab pager listing that project's tasks
 * or issues. fragmentStack mirrors what was added to the container: the details sit at the bottom,
 * and the pager is pushed when ProjectDetails calls showProjectTaskIssue. With two entries, back
 * pops the pager and shows the details again. Otherwise back goes to a registered listener, or to
 * the default handling. One Bundle, built from the intent extras, is handed to both fragments, and
 * "type" is written into it before the pager is created.
 */
package com.briroto.odoo.projectpanda.addons.projects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.utils.TabViewPagerFragment;
import com.briroto.odoo.projectpanda.core.utils.OActionBarUtils;
import com.briroto.odoo.projectpanda.core.utils.sys.IOnBackPressListener;

import java.util.Stack;

public class ProjectDetailActivity extends AppCompatActivity implements
        ProjectDetails.ProjectTaskIssueListener{

    private ProjectDetails projectDetailFragment;
    private TabViewPagerFragment tabPagerFragment;
    private FragmentManager fragmentManager;
    private Bundle bundle;
    /**
     * Size 2 means the pager is showing over the details; onBackPressed relies on this count.
     */
    private Stack<Fragment> fragmentStack;
    /**
     * Set from outside through setOnBackPressListener; it is only asked when the stack is not at
     * size 2.
     */
    private IOnBackPressListener backPressListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        OActionBarUtils.setActionBar(this, true);

        fragmentStack = new Stack<Fragment>();

        projectDetailFragment = new ProjectDetails();
        projectDetailFragment.registerListener(this);

        bundle = getIntent().getExtras();

        if (bundle != null) {
            // Writes "_id" back explicitly, so a missing key becomes an explicit 0.
            bundle.putInt("_id", bundle.getInt("_id"));
        } else {
            // Without extras the fragments get an empty bundle, which also reads 0 for "_id".
            bundle = new Bundle();
        }

        // The same bundle object is later given the "type" key and passed to the pager as well.
        projectDetailFragment.setArguments(bundle);

        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // Recreated: the restored fragments are in the container already, in the order they
            // were added, so the stack takes them and the restored details get the listener.
            fragmentStack.addAll(fragmentManager.getFragments());
            ((ProjectDetails) fragmentStack.firstElement()).registerListener(this);
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.container, projectDetailFragment);
        fragmentStack.push(projectDetailFragment);
        ft.commit();

    }

    public void setOnBackPressListener (IOnBackPressListener backPressListener){
        this.backPressListener = backPressListener;

    }

    @Override
    public void showProjectTaskIssue(String type) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // This mutates the same bundle object that was given to the details fragment.
        bundle.putString("type", type);
        tabPagerFragment = new TabViewPagerFragment();
        tabPagerFragment.setArguments(bundle);
        ft.add(R.id.container, tabPagerFragment);
        // hide() alone doesn't pause a fragment, so onPause is called by hand before the details
        // are hidden.
        fragmentStack.lastElement().onPause();
        ft.hide(fragmentStack.lastElement());
        fragmentStack.push(tabPagerFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up does what back does: from a list back to the details, from the details to the picker.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Two entries means details plus pager; the pager is removed and the details shown again.
        if(fragmentStack.size() == 2){
            getSupportActionBar().setTitle("Project Details");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragmentStack.lastElement().onPause();
            ft.remove(fragmentStack.pop());
            // Matches the manual onPause made in showProjectTaskIssue, so the details fragment
            // sees a resume after the pause.
            fragmentStack.lastElement().onResume();
            ft.show(fragmentStack.lastElement());
            ft.commit();
        }
        else if(backPressListener != null){
            // A true return lets the default back handling run; false means the listener consumed
            // the press.
            if(backPressListener.onBackPressed()) {
                super.onBackPressed();
            }
        }
        else
        super.onBackPressed();

    }
}
