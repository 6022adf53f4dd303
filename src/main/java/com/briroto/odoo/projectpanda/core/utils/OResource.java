/*
 * Reads a color resource through ContextCompat, which works across API levels.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class OResource {

    public static int color(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
