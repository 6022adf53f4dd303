/*
 * Looks up a view by id under a parent and sets its text, visibility or image.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sets the child view with the given id inside a parent view.
 */
public class OControls {

    /**
     * The id must name a TextView under parent. Otherwise the cast fails, or findViewById returns
     * null and the call throws.
     */
    public static void setText(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /**
     * GONE also frees the view's space in the layout, unlike INVISIBLE.
     */
    public static void setGone(View parent, int id) {
        parent.findViewById(id).setVisibility(View.GONE);
    }

    public static void setVisible(View parent, int id) {
        parent.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void setImage(View parent, int id, Bitmap bitmap) {
        ((ImageView) parent.findViewById(id)).setImageBitmap(bitmap);
    }

    public static void setImage(View parent, int id, int resId) {
        ((ImageView) parent.findViewById(id)).setImageResource(resId);
    }
}
