/*
 * Starts an activity by class, optionally passing a bundle of extras.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

    /**
     * Starts the activity, with the bundle as its extras when there is one.
     */
    public static void startActivity(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        // A null bundle just means the intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
