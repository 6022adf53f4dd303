/*
 * Ordered map of column name to value that OModel turns into ContentValues. getString and getInt
 * reuse ODataRow's conversions, so a missing value gives "false" or 0.
 */
package com.briroto.odoo.projectpanda.core.orm;

import java.util.LinkedHashMap;

/**
 * Values to insert or update, by column name. Boolean false stands for no value.
 */
public class OValues {
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * A missing or null value reads as "false", like Boolean false.
     */
    public String getString(String key) {
        return ODataRow.toText(values.get(key));
    }

    public int getInt(String key) {
        return ODataRow.toInt(values.get(key));
    }
}
