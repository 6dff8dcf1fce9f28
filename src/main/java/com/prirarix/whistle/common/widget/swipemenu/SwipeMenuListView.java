/*
 * Wraps a ListView's adapter so each row becomes a SwipeMenuLayout. The row holds its content at
 * child 0, followed by one TextView button per menu item. setAdapter keeps the caller's plain
 * adapter and wraps it only while a creator is set, and setMenuCreator re-applies that plain
 * adapter, so the two calls work in either order. The wrapper tags each row with its current
 * position. Both the menu buttons and the row click read that tag to report which row was tapped.
 */
package com.prirarix.whistle.common.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/**
 * A list whose rows show a menu when swiped to the left. Once a {@link SwipeMenuCreator} is set,
 * each row is put in a SwipeMenuLayout with the menu that the creator builds; a tap on a menu item
 * goes to the {@link OnMenuItemClickListener} with the row's position, and a tap on the row to the
 * list's item click listener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenuItem item);
    }

    /**
     * Null means rows are handed to the list unwrapped, with no menu.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The unwrapped adapter; super only ever receives the wrapper, so this is what lets
     * setMenuCreator wrap it afresh.
     */
    private ListAdapter plainAdapter;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        plainAdapter = adapter;
        // A null adapter passes straight through, so the list can be cleared even while a creator
        // is set.
        super.setAdapter(menuCreator == null || adapter == null ? adapter : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        // With no adapter yet, nothing happens now and the next setAdapter call does the wrapping.
        if (plainAdapter != null) {
            setAdapter(plainAdapter);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** Closes the menu of the row at this position, if it is shown. */
    public void closeMenu(int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one: position 12 with first visible 10 reads child 2. A row scrolled off screen
        // gives null and is skipped.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) row).quickClose();
        }
    }

    /** Passes everything on to the list's adapter and puts its rows in swipe menu layouts. */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this wrapper returns is a SwipeMenuLayout, so a recycled convertView is
            // one; its child 0 is the old content, offered to the wrapped adapter for reuse.
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            // The creator is called once per newly built row and is given no position; a recycled
            // row keeps the buttons it was built with.
            if (row == null) {
                row = new SwipeMenuLayout(getContext(), null);
                row.addView(content);
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (final SwipeMenuItem item : menu.items) {
                    TextView button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setText(item.title);
                    button.setTextSize(item.titleSize);
                    button.setTextColor(item.titleColor);
                    button.setBackgroundResource(item.background);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button's parent is the row, whose tag getView refreshes on each
                            // bind, so the position reported is the row's current one.
                            SwipeMenuLayout menuRow = (SwipeMenuLayout) v.getParent();
                            // With no listener the menu stays open; otherwise it closes unless the
                            // listener returns true.
                            if (menuItemClickListener != null
                                    && !menuItemClickListener.onMenuItemClick((Integer) menuRow.getTag(), item)) {
                                menuRow.quickClose();
                            }
                        }
                    });
                    // Buttons go after the content, keeping the content at child 0 as the
                    // recycling branch expects.
                    row.addView(button, new ViewGroup.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else if (row.getChildAt(0) != content) {
                row.removeViewAt(0);
                row.addView(content, 0);
            }
            // Set on every bind, not only when the row is built, so a recycled row reports the
            // position it now shows.
            row.setTag(position);
            // Routing content taps through rowClick keeps the list's item click listener firing
            // with the row's position and id.
            content.setOnClickListener(rowClick);
            return row;
        }

        /** A tap on a row's content is the list's item click. */
        private final OnClickListener rowClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) ((View) v.getParent()).getTag();
                // The list's item click gets the whole row view, the position from its tag and the
                // wrapped adapter's id for it.
                performItemClick((View) v.getParent(), position, adapter.getItemId(position));
            }
        };

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
