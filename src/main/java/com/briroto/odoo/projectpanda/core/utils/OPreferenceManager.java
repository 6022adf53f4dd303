/*
 * Stores and reads int settings in the app's default shared preferences, separate from the account
 * file OUser reads.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class OPreferenceManager {
    private final SharedPreferences mPreferences;

    public OPreferenceManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but the new value is readable at once.
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }
}
