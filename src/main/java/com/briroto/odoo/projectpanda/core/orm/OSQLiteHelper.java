/*
 * Shares one SQLiteOpenHelper per application context and creates tables on demand instead of in
 * onCreate. open builds a CREATE TABLE IF NOT EXISTS from the model's columns the first time this
 * helper sees a table name. The version stays 1 and onCreate and onUpgrade do nothing, so an
 * existing table keeps its columns when a model declares new ones.
 */
package com.briroto.odoo.projectpanda.core.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;

import java.util.HashSet;
import java.util.Set;

/**
 * The one database of the app. Each model's table is made from its columns the first time the
 * model is used.
 */
public class OSQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "projectpanda.db";
    private static OSQLiteHelper instance = null;
    private final Context appContext;
    /**
     * Table names this helper has already handled. A new helper starts empty and issues the CREATE
     * statements again, and IF NOT EXISTS leaves existing tables as they are.
     */
    private final Set<String> tables = new HashSet<>();

    private OSQLiteHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, 1);
        this.appContext = appContext;
    }

    /**
     * The helper of the running application; a new application gets a new helper and the old
     * database is closed.
     */
    public static synchronized OSQLiteHelper get(Context context) {
        // Keyed on the application context so that no activity context is held.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new OSQLiteHelper(appContext);
        }
        return instance;
    }

    /**
     * The database, with the model's table in it.
     */
    synchronized SQLiteDatabase open(OModel model) {
        SQLiteDatabase db = getWritableDatabase();
        // Set.add returns false for a name already seen, so the SQL runs once per table per
        // helper.
        if (tables.add(model.getTableName())) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(model.getTableName())
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER");
            for (OColumn column : model.getColumns()) {
                // Columns without an SQL definition get no table column.
                if (column.getSQLDefinition() != null) {
                    sql.append(", ").append(column.getSQLDefinition());
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
