/*
 * Tests the storage layer through both the content resolver and the model API. It covers filtered
 * query, update and delete on the provider, reading unset fields, and following ManyToOne and
 * OneToMany links. It also checks mapping between local _id and server id, and that a NOT NULL
 * name is enforced. Rows written through one path are read back through the other, showing both
 * reach the same table.
 */
package com.briroto.odoo.projectpanda;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTaskWork;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.orm.OValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.briroto.odoo.projectpanda.TestSupport.app;
import static com.briroto.odoo.projectpanda.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ModelProviderTest {

    @Test
    public void providerServesTheTaskListQueryAndChanges() {
        ContentResolver resolver = app().getContentResolver();
        Uri uri = new ProjectTask(app(), null).uri();
        resolver.insert(uri, task("Design", 2, 5));
        resolver.insert(uri, task("Other stage", 3, 5));
        // Each row differs from the filter in at most one field, so only "Design" matches both
        // stage 2 and project 5.
        resolver.insert(uri, task("Other project", 2, 6));

        String where = "stage_id = ? and project_id = ?";
        String[] args = {"2", "5"};
        Cursor cursor = resolver.query(uri, null, where, args, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Design", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        ContentValues rename = new ContentValues();
        rename.put("name", "Design v2");
        assertEquals(1, resolver.update(uri, rename, where, args));
        // The update is read back through the model, not through the resolver.
        assertEquals("Design v2", new ProjectTask(app(), null).select(null, where, args).get(0).getString("name"));

        assertEquals(1, resolver.delete(uri, where, args));
        cursor = resolver.query(uri, null, where, args, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    private static ContentValues task(String name, int stageId, int projectId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("stage_id", stageId);
        values.put("project_id", projectId);
        return values;
    }

    @Test
    public void unsetValuesReadFalseAndRelationsBrowse() {
        int partner = insert(new ResPartner(app(), null), "name", "Acme", "id", 40);
        int project = insert(new ProjectProject(app(), null), "name", "Apollo", "partner_id", partner);
        ProjectTask tasks = new ProjectTask(app(), null);
        int task = insert(tasks, "name", "Design", "project_id", project, "description", false, "id", 7);
        int lonely = insert(tasks, "name", "Lonely");
        ProjectTaskWork works = new ProjectTaskWork(app(), null);
        insert(works, "name", "Sketch", "task_id", task, "hours", 1.5f);
        insert(works, "name", "Review", "task_id", task, "hours", 0.5f);

        ODataRow row = tasks.browse(task);
        // A field stored as false and a field never set both read as the string "false".
        assertEquals("false", row.getString("description"));
        assertEquals("false", row.getString("date_start"));
        // Two ManyToOne hops: task to project by local _id, then project to partner.
        assertEquals("Acme", row.getM2ORecord("project_id").browse().getM2ORecord("partner_id").browse()
                .getString("name"));
        List<ODataRow> lines = row.getO2MRecord("work_ids").browseEach();
        assertEquals(2, lines.size());
        // No line order is asserted, so only the sum, 1.5 + 0.5, is checked.
        assertEquals(2.0f, lines.get(0).getFloat("hours") + lines.get(1).getFloat("hours"), 0.001f);
        assertEquals("false", tasks.browse(lonely).getString("work_ids"));
        // An unset ManyToOne still gives a record, whose browse returns null; an unknown _id
        // browses to null directly.
        assertNull(tasks.browse(lonely).getM2ORecord("project_id").browse());
        assertNull(tasks.browse(999));

        // selectServerId maps a local _id to the server id, and selectRowId maps back. A row
        // without a server id, or a server id with no row, gives 0.
        assertEquals(7, tasks.selectServerId(task));
        assertEquals(task, tasks.selectRowId(7));
        assertEquals(0, tasks.selectServerId(lonely));
        assertEquals(0, tasks.selectRowId(8));
    }

    @Test
    public void requiredNameIsRefused() {
        OValues values = new OValues();
        values.put("description", "no summary");
        try {
            // The model insert must throw on the missing name and leave the table empty.
            new ProjectTask(app(), null).insert(values);
            fail("a task without a name was stored");
        } catch (SQLiteConstraintException expected) {
            assertEquals(0, new ProjectTask(app(), null).select(null, null, null).size());
        }
    }
}
