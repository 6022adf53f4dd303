/*
 * Reads the account that sign-in stored in private preferences into a fresh value object. Each
 * call to current builds a new snapshot, so later changes to the preferences need another call.
 */
package com.briroto.odoo.projectpanda.core.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in Odoo account, as a sign-in saves it in the app's preferences: server URL,
 * database, user id, name and password.
 */
public class OUser {
    /**
     * current reads exactly this file and these keys, so whatever stores the account must use the
     * same names.
     */
    public static final String PREFERENCES = "odoo_account";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_DATABASE = "database";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";

    private String serverUrl, database, name, password;
    private int userId;

    /**
     * With nothing stored, every string is empty and the user id is 0.
     */
    public static OUser current(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        OUser user = new OUser();
        user.serverUrl = prefs.getString(KEY_SERVER_URL, "");
        user.database = prefs.getString(KEY_DATABASE, "");
        user.userId = prefs.getInt(KEY_USER_ID, 0);
        user.name = prefs.getString(KEY_NAME, "");
        user.password = prefs.getString(KEY_PASSWORD, "");
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getDatabase() {
        return database;
    }

    public String getPassword() {
        return password;
    }
}
