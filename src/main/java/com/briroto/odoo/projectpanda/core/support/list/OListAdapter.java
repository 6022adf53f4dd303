/*
 * Keeps the row layout id, which ArrayAdapter does not expose, so subclasses can inflate it
 * through getResource.
 */
package com.briroto.odoo.projectpanda.core.support.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter over the given list itself, whose row layout subclasses inflate.
 */
public class OListAdapter extends ArrayAdapter<Object> {
    private final int mResource;

    public OListAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    public int getResource() {
        return mResource;
    }
}
