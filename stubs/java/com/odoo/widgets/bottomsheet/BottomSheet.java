// Stand-in (stubs/) for the bottom sheet widget library, written from the app's calls: a dialog
// that lists a menu's items; a tap hands the item and the sheet's data to the listener.
package com.odoo.widgets.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    private BottomSheet(final Builder builder) {
        super(builder.context);
        setTitle(builder.title);
        final List<MenuItem> items = new ArrayList<>();
        Menu menu = new PopupMenu(builder.context, new View(builder.context)).getMenu();
        new android.view.MenuInflater(builder.context).inflate(builder.menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        ListView list = new ListView(builder.context);
        list.setAdapter(new ArrayAdapter<MenuItem>(builder.context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getTitle());
                view.setTextColor(builder.textColor);
                if (item.getIcon() != null) {
                    item.getIcon().setColorFilter(builder.iconColor, PorterDuff.Mode.SRC_IN);
                    view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                }
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.listener != null) {
                    builder.listener.onItemClick(BottomSheet.this, items.get(position), builder.data);
                }
            }
        });
        setContentView(list);
    }

    public static class Builder {
        private final Context context;
        private BottomSheetListeners.OnSheetItemClickListener listener = null;
        private int iconColor, textColor;
        private Object data = null;
        private String title = null;
        private int menuRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder listener(BottomSheetListeners.OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setIconColor(int color) {
            iconColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder menu(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public BottomSheet create() {
            return new BottomSheet(this);
        }
    }
}
