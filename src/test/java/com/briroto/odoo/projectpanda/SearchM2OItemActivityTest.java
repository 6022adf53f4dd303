/*
 * Drives the many-to-one picker activity through Robolectric against records put into the local
 * tables with TestSupport.insert. Each test builds an Intent carrying item_key, selected_class,
 * hint and a selection extra, and brings the activity to the resumed state. It then reads the
 * ListView adapter, the row backgrounds and the result the picker sets when it finishes. The list
 * always starts with a "No <hint> selected" row ahead of the real records, which is why every
 * count below is one more than the records inserted.
 */
package com.briroto.odoo.projectpanda;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.utils.SearchM2OItemActivity;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.briroto.odoo.projectpanda.TestSupport.app;
import static com.briroto.odoo.projectpanda.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchM2OItemActivityTest {

    /**
     * Uses selected_class "i" with an int selected_id; setup() runs create, start and resume, so
     * the list is already filled when the activity is returned.
     */
    private static SearchM2OItemActivity open(String itemKey, String hint, int selectedId) {
        Intent intent = new Intent(app(), SearchM2OItemActivity.class).putExtra("item_key", itemKey)
                .putExtra("selected_class", "i").putExtra("hint", hint).putExtra("selected_id", selectedId);
        return Robolectric.buildActivity(SearchM2OItemActivity.class, intent).setup().get();
    }

    private static ListView list(SearchM2OItemActivity picker) {
        return picker.findViewById(R.id.searchable_items);
    }

    /**
     * Position 0 is the leading "No ... selected" row, and it also answers to getString("name").
     */
    private static String name(ListAdapter adapter, int position) {
        return ((ODataRow) adapter.getItem(position)).getString("name");
    }

    /**
     * Passes a null convertView so each call inflates a fresh row whose background reflects only
     * that position; a row with no background reports 0, which the tests read as not highlighted.
     */
    private static int background(ListView list, int position) {
        ColorDrawable drawable = (ColorDrawable) list.getAdapter().getView(position, null, list).getBackground();
        return drawable == null ? 0 : drawable.getColor();
    }

    @Test
    public void listsFiltersHighlightsAndReturnsThePick() {
        ResPartner partners = new ResPartner(app(), null);
        insert(partners, "name", "Zed", "id", 11);
        // insert returns the local row id, which differs from the server id 12 stored in the "id"
        // column; the picker is given this local id as selected_id.
        int bolt = insert(partners, "name", "Bolt", "id", 12);
        insert(partners, "name", "Acme", "id", 13);
        SearchM2OItemActivity picker = open("Customer", "Customer", bolt);
        ListView list = list(picker);
        // Three partners plus the leading row; after that row the names come back sorted Acme,
        // Bolt, Zed, whatever the insertion order.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(Arrays.asList("No Customer selected", "Acme", "Bolt", "Zed"), Arrays.asList(
                name(list.getAdapter(), 0), name(list.getAdapter(), 1), name(list.getAdapter(), 2), name(list.getAdapter(), 3)));
        int pressed = app().getResources().getColor(R.color.control_pressed);
        // Bolt sits at position 2 and matches selected_id, so only it gets the control_pressed
        // color.
        assertEquals(pressed, background(list, 2));
        assertEquals(0, background(list, 1));

        ((EditText) picker.findViewById(R.id.edt_searchable_input)).setText("BO");
        // "BO" keeps only "Bolt", so upper-case input matches a mixed-case name, and the leading
        // row drops out as well.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(111, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result joins local id, name and server id with colons, e.g. bolt + ":Bolt:12".
        assertEquals(bolt + ":Bolt:12", result.getStringExtra("selected_item"));
        assertEquals("Customer", result.getStringExtra("item_key"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void membersHighlightByServerIdAndBackCancels() {
        ResUsers users = new ResUsers(app(), null);
        insert(users, "name", "Ann", "id", 5);
        insert(users, "name", "Bob", "id", 6);
        // With selected_class "t" the selection arrives as an integer list under
        // selected_member_id, and 6 here is Bob's server "id" column, not his local row id.
        Intent intent = new Intent(app(), SearchM2OItemActivity.class).putExtra("item_key", "Member")
                .putExtra("selected_class", "t").putExtra("hint", "Member")
                .putIntegerArrayListExtra("selected_member_id", new ArrayList<>(Arrays.asList(6)));
        SearchM2OItemActivity picker = Robolectric.buildActivity(SearchM2OItemActivity.class, intent).setup().get();
        int pressed = app().getResources().getColor(R.color.control_pressed);
        assertEquals(0, background(list(picker), 1));
        // Ann at 1 stays plain while Bob at 2 is highlighted, which shows the member list matches
        // on the server id.
        assertEquals(pressed, background(list(picker), 2));

        picker.onBackPressed();
        // Back sets result code 0 (RESULT_CANCELED) and finishes without a result Intent.
        assertEquals(0, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tasksAreLimitedToTheGivenProject() {
        int apollo = insert(new ProjectProject(app(), null), "name", "Apollo");
        int zeus = insert(new ProjectProject(app(), null), "name", "Zeus");
        insert(new ProjectTask(app(), null), "name", "Design", "project_id", apollo);
        insert(new ProjectTask(app(), null), "name", "Launch", "project_id", zeus);
        Intent intent = new Intent(app(), SearchM2OItemActivity.class).putExtra("item_key", "Task")
                .putExtra("selected_class", "i").putExtra("hint", "Task").putExtra("project_id", zeus);
        ListView list = list(Robolectric.buildActivity(SearchM2OItemActivity.class, intent).setup().get());
        // The leading row plus Launch; Design belongs to Apollo and is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Launch", name(list.getAdapter(), 1));
        // Without a project_id extra, and with selected_id -1, both tasks show plus the leading
        // row.
        assertEquals(3, list(open("Task", "Task", -1)).getAdapter().getCount());
    }
}
