/*
 * Hides the button while an attached list scrolls toward later items and shows it again while it
 * scrolls back, by comparing each scroll event with the position remembered from the previous one.
 */
package briroto.odoo.projectpanda.controls.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

/**
 * A button over a list that steps aside while the list scrolls down and comes back when it scrolls
 * up.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any scroll listener the list already had; the remembered position starts at item 0,
     * top 0.
     */
    public void listenTo(AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstItem = 0;
            private int lastTop = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                int top = first == null ? 0 : first.getTop();
                // Example: first item going from 3 to 4, or the same item with its top moving from
                // -10 to -30, hides the button; the reverse moves show it. An empty list has no
                // child and counts as top 0.
                if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
                    setVisibility(View.INVISIBLE);
                } else if (firstVisibleItem < lastFirstItem || top > lastTop) {
                    setVisibility(View.VISIBLE);
                }
                lastFirstItem = firstVisibleItem;
                lastTop = top;
            }
        });
    }
}
