/*
 * Maps one server model onto a local SQLite table and keeps the two in step. Subclasses declare
 * OColumn fields; getColumns collects them by reflection, and OSQLiteHelper turns them into a
 * table on first open. select, insert, update and delete work on that table by local _id, and
 * every write signals uri() observers. quickCreateRecord pulls one record through
 * ServerDataHelper, turns many-to-one pairs into local ids and recurses into one-to-many lines.
 * Related models are built by reflection from a column's type and share this model's context and
 * user.
 */
package com.briroto.odoo.projectpanda.core.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.briroto.odoo.projectpanda.App;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.support.OUser;
import com.briroto.odoo.projectpanda.core.utils.OCursorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local copy of one server model, in a table named after it ("project.task" becomes
 * "project_task"). Its columns are the subclass's OColumn fields, named after the field, plus the
 * local "_id" and the server "id". Every change notifies uri(), so open lists reload.
 */
public class OModel {
    private final Context mContext;
    private final String mModelName;
    private final OUser mUser;
    /**
     * Cached after the first getColumns call and never rebuilt.
     */
    private List<OColumn> mColumns = null;

    /**
     * A null user means the signed-in one.
     */
    public OModel(Context context, String modelName, OUser user) {
        mContext = context;
        mModelName = modelName;
        mUser = user != null ? user : OUser.current(context);
    }

    public String getModelName() {
        return mModelName;
    }

    public String getTableName() {
        // Example: "project.task.type" gives "project_task_type".
        return mModelName.replace('.', '_');
    }

    /**
     * Read from the subclass's fields on first use, since they are set only after this class's
     * constructor has run.
     */
    public List<OColumn> getColumns() {
        if (mColumns == null) {
            List<OColumn> columns = new ArrayList<>();
            // Walks from the concrete class up to, but not including, OModel, so columns declared
            // on intermediate subclasses count too. The concrete class's columns come first.
            for (Class<?> cls = getClass(); cls != OModel.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    // Only fields of exactly type OColumn count, and the field name, not the
                    // label, becomes the column name.
                    if (field.getType() == OColumn.class) {
                        try {
                            field.setAccessible(true);
                            columns.add(((OColumn) field.get(this)).setName(field.getName()));
                        } catch (IllegalAccessException e) {
                            // Rethrown unchecked so callers need no handling.
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            mColumns = columns;
        }
        return mColumns;
    }

    OColumn getColumn(String name) {
        for (OColumn column : getColumns()) {
            if (column.getName().equals(name)) {
                return column;
            }
        }
        // A column name that does not exist fails with an exception instead of returning null.
        throw new IllegalArgumentException("No column " + name + " in " + mModelName);
    }

    OModel relatedModel(OColumn column) {
        try {
            // The column's type must be an OModel subclass with a (Context, OUser) constructor, as
            // ResPartner has. Otherwise the reflective call throws and is wrapped.
            return (OModel) column.getType().getConstructor(Context.class, OUser.class)
                    .newInstance(mContext, mUser);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private SQLiteDatabase getDatabase() {
        // Opening through the helper also creates this model's table the first time.
        return OSQLiteHelper.get(mContext).open(this);
    }

    public Uri uri() {
        return buildURI(App.APPLICATION_ID + ".core.provider.content.sync." + getTableName());
    }

    /**
     * content://authority/model. The table is made here too, so a provider can serve the URI
     * before anything was stored.
     */
    public Uri buildURI(String authority) {
        getDatabase();
        return Uri.parse("content://" + authority + "/" + mModelName);
    }

    public ServerDataHelper getServerDataHelper() {
        return new ServerDataHelper(this, mUser);
    }

    /**
     * The row with that local id, with its OneToMany columns, or null when there is none.
     */
    public ODataRow browse(int _id) {
        // Goes through the full select, so OneToMany columns are filled in too.
        List<ODataRow> rows = select(null, "_id = ?", new String[]{String.valueOf(_id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<ODataRow> select(String[] projection, String where, String[] args) {
        return select(projection, where, args, null);
    }

    /**
     * A null projection selects every column; a OneToMany column then holds its lines' local ids,
     * or nothing (read as "false") when it has none.
     */
    public List<ODataRow> select(String[] projection, String where, String[] args, String sort) {
        List<ODataRow> rows = new ArrayList<>();
        // where and args go straight to SQLite; the "?" placeholders are bound from args in order.
        Cursor cursor = getDatabase().query(getTableName(), projection, where, args, null, null, sort);
        try {
            while (cursor.moveToNext()) {
                ODataRow row = OCursorUtils.toDatarow(cursor);
                // Lets the row's relation helpers reach back to this model.
                row.model = this;
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        if (projection == null) {
            for (OColumn column : getColumns()) {
                if (column.getRelationType() == OColumn.RelationType.OneToMany) {
                    // Each OneToMany column costs one extra query per row. With an explicit
                    // projection this whole step is skipped.
                    for (ODataRow row : rows) {
                        List<Integer> ids = new ArrayList<>();
                        for (ODataRow line : row.getO2MRecord(column.getName()).browseEach()) {
                            ids.add(line.getInt("_id"));
                        }
                        // null rather than an empty list, so getString reads "false", like an
                        // unset many-to-one.
                        row.put(column.getName(), ids.isEmpty() ? null : ids);
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Returns the new row's local id.
     */
    public int insert(OValues values) {
        // insertOrThrow throws SQLException on failure instead of returning -1. The long row id is
        // narrowed to int.
        int _id = (int) getDatabase().insertOrThrow(getTableName(), null, toContentValues(values));
        notifyChange();
        return _id;
    }

    public int update(int _id, OValues values) {
        int count = getDatabase().update(getTableName(), toContentValues(values), "_id = ?",
                new String[]{String.valueOf(_id)});
        // Notifies even when count is 0 and nothing changed.
        notifyChange();
        return count;
    }

    public int delete(int _id) {
        int count = getDatabase().delete(getTableName(), "_id = ?", new String[]{String.valueOf(_id)});
        notifyChange();
        return count;
    }

    /**
     * The server id of a local row, 0 when it has none.
     */
    public int selectServerId(int _id) {
        // Both a missing row and a row with no server id give 0.
        return selectInt("id", "_id", _id);
    }

    /**
     * The local id of the row with that server id, 0 when there is none.
     */
    public int selectRowId(int serverId) {
        return selectInt("_id", "id", serverId);
    }

    private int selectInt(String column, String whereColumn, int value) {
        Cursor cursor = getDatabase().query(getTableName(), new String[]{column}, whereColumn + " = ?",
                new String[]{String.valueOf(value)}, null, null, null);
        try {
            // Only the first match is used.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the record with the row's server "id" from the server and stores it locally: inserted
     * when new, else updated. A ManyToOne [id, name] becomes the related local row, made when
     * missing; OneToMany lines are read the same way, and local lines the server no longer lists
     * are removed. Returns the local id.
     */
    public int quickCreateRecord(ODataRow record) {
        int serverId = record.getInt("id");
        // Asks the server for every declared column, OneToMany ones included, since their id lists
        // are needed below.
        List<String> fields = new ArrayList<>();
        for (OColumn column : getColumns()) {
            fields.add(column.getName());
        }
        JSONObject data = getServerDataHelper().read(serverId, fields);
        OValues values = new OValues();
        values.put("id", serverId);
        for (OColumn column : getColumns()) {
            Object value = data.opt(column.getName());
            if (column.getRelationType() == OColumn.RelationType.OneToMany) {
                continue;
            }
            // Example: partner_id [7, "Main customer"] with no local row for server id 7 inserts
            // {id: 7, name: "Main customer"} into the related table and stores the new _id. The
            // related row's other columns stay NULL.
            if (column.getRelationType() == OColumn.RelationType.ManyToOne && value instanceof JSONArray) {
                JSONArray idName = (JSONArray) value;
                OModel related = relatedModel(column);
                int relatedId = related.selectRowId(idName.optInt(0));
                if (relatedId == 0) {
                    OValues relatedValues = new OValues();
                    relatedValues.put("id", idName.optInt(0));
                    relatedValues.put("name", idName.opt(1));
                    relatedId = related.insert(relatedValues);
                }
                value = relatedId;
            }
            // JSON null becomes SQL NULL. The server's false for an unset field passes through,
            // and toContentValues stores it as NULL too.
            values.put(column.getName(), value == JSONObject.NULL ? null : value);
        }
        // The lookup by server id decides between insert and update, so reading the same record
        // twice updates a single row.
        int _id = selectRowId(serverId);
        if (_id == 0) {
            _id = insert(values);
        } else {
            update(_id, values);
        }
        // Lines are handled only after the parent row exists. When each line's many-to-one back to
        // the parent is resolved, it finds this row instead of creating a stub.
        for (OColumn column : getColumns()) {
            JSONArray lineIds = data.optJSONArray(column.getName());
            if (column.getRelationType() != OColumn.RelationType.OneToMany || lineIds == null) {
                continue;
            }
            OModel related = relatedModel(column);
            List<Integer> serverLineIds = new ArrayList<>();
            for (int i = 0; i < lineIds.length(); i++) {
                ODataRow line = new ODataRow();
                line.put("id", lineIds.optInt(i));
                // Each line is read and stored through its own quickCreateRecord, which makes one
                // server call per line.
                related.quickCreateRecord(line);
                serverLineIds.add(lineIds.optInt(i));
            }
            // Compares the local lines that point at this parent's _id with the server's list and
            // deletes those whose server id is missing from it.
            for (ODataRow line : related.select(new String[]{"_id", "id"},
                    column.getRelatedColumn() + " = ?", new String[]{String.valueOf(_id)})) {
                if (!serverLineIds.contains(line.getInt("id"))) {
                    related.delete(line.getInt("_id"));
                }
            }
        }
        return _id;
    }

    private void notifyChange() {
        // Notifies uri(), which subclasses may override to point at their own authority.
        mContext.getContentResolver().notifyChange(uri(), null);
    }

    /**
     * Boolean false and null store NULL.
     */
    private static ContentValues toContentValues(OValues values) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, Object> entry : values.values.entrySet()) {
            Object value = entry.getValue();
            // Boolean true has no branch of its own; it falls to the string branch and is stored
            // as "true".
            if (value == null || Boolean.FALSE.equals(value)) {
                contentValues.putNull(entry.getKey());
            } else if (value instanceof Integer || value instanceof Long) {
                // Integer and Long are stored as integers; other numbers, such as Float and
                // Double, are stored as REAL.
                contentValues.put(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                contentValues.put(entry.getKey(), ((Number) value).doubleValue());
            } else {
                contentValues.put(entry.getKey(), value.toString());
            }
        }
        return contentValues;
    }
}
