/*
 * Installs a layout's toolbar as the activity's support action bar.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.briroto.odoo.projectpanda.R;

public class OActionBarUtils {

    /**
     * Makes the layout's Toolbar (R.id.toolbar) the action bar, with an up button when withHome is
     * set.
     */
    public static void setActionBar(AppCompatActivity activity, boolean withHome) {
        // Call after setContentView: the toolbar is looked up in the inflated layout.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        if (withHome) {
            // Only shows the up arrow; handling the tap is left to the activity.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
