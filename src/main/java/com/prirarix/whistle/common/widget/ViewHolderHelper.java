package com.prirarix.whistle.common.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps the views of a list row, found once, in the row's tag.
 */
public final class ViewHolderHelper {

    /** The views of one row, by id. */
    public static final class Holder {
        private final View rowView;
        private final SparseArray<View> views = new SparseArray<View>();

        public Holder(View rowView) {
            this.rowView = rowView;
            rowView.setTag(this);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = rowView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public TextView getTextView(int id) {
            return (TextView) getView(id);
        }
    }
}
