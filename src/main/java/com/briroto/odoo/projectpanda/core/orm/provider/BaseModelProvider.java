/*
 * Maps each URI to a table of the app's SQLite database and runs query, insert, update and delete
 * directly on it. Every write notifies the request URI, and query registers its cursor on that
 * same URI, so open lists reload after a change. Subclasses only supply the authority used to
 * build the URIs that insert returns.
 */
package com.briroto.odoo.projectpanda.core.orm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.briroto.odoo.projectpanda.core.orm.OSQLiteHelper;

/**
 * Serves a model's URI, content://authority()/model, on that model's table in the app's database.
 * Changes notify the URI, and cursors watch it.
 */
public abstract class BaseModelProvider extends ContentProvider {

    public abstract String authority();

    @Override
    public boolean onCreate() {
        // Nothing to set up here; the database is fetched on each call instead.
        return true;
    }

    private SQLiteDatabase database() {
        return OSQLiteHelper.get(getContext()).getWritableDatabase();
    }

    /**
     * Takes the first path segment with dots turned into underscores, so .../project.task reads
     * table project_task; later segments are ignored.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).replace('.', '_');
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises on a failed insert, such as a NOT NULL column left out, and then no
        // notification is sent.
        long _id = database().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Rebuilt from authority() and the first segment, so extra path segments of the request
        // are dropped before the new _id is appended.
        return ContentUris.withAppendedId(Uri.parse("content://" + authority() + "/" + uri.getPathSegments().get(0)), _id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
