/*
 * Copies the cursor's current row into an ODataRow keyed by column name.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.database.Cursor;

import com.briroto.odoo.projectpanda.core.orm.ODataRow;

public class OCursorUtils {

    /**
     * The cursor's current row, each column as its stored type; NULL stays null.
     */
    public static ODataRow toDatarow(Cursor cursor) {
        // The cursor must already sit on a row; this method never moves it.
        ODataRow row = new ODataRow();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            // Values keep their SQLite storage class: INTEGER becomes a Long, FLOAT a Double and
            // NULL stays null, while text is read as a String.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                default:
                    value = cursor.getString(i);
                    break;
            }
            row.put(cursor.getColumnName(i), value);
        }
        return row;
    }
}
