/*
 * Holds one record read from the local store and converts its loosely typed values on request:
 * text falls back to "false", and numbers fall back to 0 for null or booleans. When an OModel
 * fills the row it sets model, which the nested M2ORecord and O2MRecord use to find the related
 * model and query it.
 */
package com.briroto.odoo.projectpanda.core.orm;

import android.os.Bundle;

import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;

import java.util.HashMap;
import java.util.List;

/**
 * One record as a map of column name to value. A null or missing value reads as "false". Rows
 * made by an OModel can follow their relation columns.
 */
public class ODataRow {
    private final HashMap<String, Object> values = new HashMap<>();
    /**
     * OModel.select sets this. The relation helpers below need it set.
     */
    OModel model = null;

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return toText(values.get(key));
    }

    public int getInt(String key) {
        return toInt(values.get(key));
    }

    public float getFloat(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        // Strings are parsed, so "2.5" gives 2.5, and a non-numeric string throws
        // NumberFormatException.
        return value == null || value instanceof Boolean ? 0 : Float.parseFloat(value.toString());
    }

    /**
     * The local "_id" and the server "id", as a detail screen expects them in its extras.
     */
    public Bundle getPrimaryBundleData() {
        Bundle bundle = new Bundle();
        bundle.putInt("_id", getInt("_id"));
        bundle.putInt("id", getInt("id"));
        return bundle;
    }

    public M2ORecord getM2ORecord(String column) {
        return new M2ORecord(column);
    }

    public O2MRecord getO2MRecord(String column) {
        return new O2MRecord(column);
    }

    static String toText(Object value) {
        return value == null ? "false" : value.toString();
    }

    static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Example: 7L gives 7, Boolean false gives 0, "12" gives 12.
        return value == null || value instanceof Boolean ? 0 : Integer.parseInt(value.toString());
    }

    /**
     * The row a ManyToOne column points at.
     */
    public class M2ORecord {
        private final String column;

        M2ORecord(String column) {
            this.column = column;
        }

        /**
         * The related row, or null when the column is unset or the row is gone.
         */
        public ODataRow browse() {
            // A null value reads as "false", so an unset column returns null without touching the
            // related model.
            if (getString(column).equals("false")) {
                return null;
            }
            // The stored value is the related row's local _id, which quickCreateRecord writes.
            return model.relatedModel(model.getColumn(column)).browse(getInt(column));
        }
    }

    /**
     * The rows of a OneToMany column: those whose related column holds this row's _id.
     */
    public class O2MRecord {
        private final String column;

        O2MRecord(String column) {
            this.column = column;
        }

        public List<ODataRow> browseEach() {
            OColumn o2m = model.getColumn(column);
            // Example: with this row's _id 5 and related column X, the query is "X = ?" bound to
            // "5".
            return model.relatedModel(o2m).select(null, o2m.getRelatedColumn() + " = ?",
                    new String[]{String.valueOf(getInt("_id"))});
        }
    }
}
