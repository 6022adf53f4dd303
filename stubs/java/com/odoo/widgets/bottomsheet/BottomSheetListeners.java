// Stand-in (stubs/) for the bottom sheet widget library's listeners, written from the app's calls.
package com.odoo.widgets.bottomsheet;

import android.view.MenuItem;

public class BottomSheetListeners {

    public interface OnSheetItemClickListener {
        void onItemClick(BottomSheet bottomSheet, MenuItem menuItem, Object data);
    }
}
