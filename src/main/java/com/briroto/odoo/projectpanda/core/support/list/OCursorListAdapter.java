/*
 * Inflates one layout per row and hands the row's views, the cursor and the row as an ODataRow to
 * a bind listener. It can also index rows alphabetically for fast scroll. setHasSectionIndexers
 * chooses the column and the next swapCursor builds the AlphabetIndexer, so that call order is
 * needed.
 */
package com.briroto.odoo.projectpanda.core.support.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.utils.OCursorUtils;

/**
 * Shows each cursor row in the given layout; the listener binds the row's views.
 */
public class OCursorListAdapter extends CursorAdapter implements SectionIndexer {
    /**
     * Each character is a section; the leading space adds a first section before A, 27 in all.
     */
    private static final String SECTIONS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final int mLayout;
    private OnViewBindListener mOnViewBindListener = null;
    private String mIndexerColumn = null;
    private AlphabetIndexer mIndexer = null;

    public OCursorListAdapter(Context context, Cursor cursor, int layout) {
        // Flags 0 means the adapter registers no content observer, so new data arrives only
        // through swapCursor.
        super(context, cursor, 0);
        mLayout = layout;
    }

    public void setOnViewBindListener(OnViewBindListener listener) {
        mOnViewBindListener = listener;
    }

    /**
     * Indexes the rows by the first letter of the column, for a list's fast scroll.
     */
    public void setHasSectionIndexers(boolean hasIndexers, String column) {
        mIndexerColumn = hasIndexers ? column : null;
        // Cleared so an index built for another column is never served; it is rebuilt on the next
        // swapCursor.
        mIndexer = null;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (mIndexerColumn != null && cursor != null) {
            // AlphabetIndexer expects the cursor to be sorted by this column.
            mIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex(mIndexerColumn), SECTIONS);
        }
        return super.swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (mOnViewBindListener != null) {
            // The row is copied into an ODataRow on every bind, so the listener can read values by
            // column name.
            mOnViewBindListener.onViewBind(view, cursor, OCursorUtils.toDatarow(cursor));
        }
    }

    @Override
    public Object[] getSections() {
        // Without an indexer the list has no sections and every lookup answers 0.
        return mIndexer != null ? mIndexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer != null ? mIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer != null ? mIndexer.getSectionForPosition(position) : 0;
    }

    public interface OnViewBindListener {
        void onViewBind(View view, Cursor cursor, ODataRow row);
    }
}
