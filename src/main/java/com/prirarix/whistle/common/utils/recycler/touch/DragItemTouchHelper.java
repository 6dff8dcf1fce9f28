package com.prirarix.whistle.common.utils.recycler.touch;

import android.support.v7.widget.helper.ItemTouchHelper;

import com.prirarix.whistle.common.utils.recycler.ItemTouchCallback;

/**
 * An ItemTouchHelper that drags rows and reports the moves to an
 * {@link ItemTouchCallback.ItemMoveListener}. A drag starts by {@link #startDrag}, or by a long
 * press after {@link #enableDrag()}.
 */
public class DragItemTouchHelper extends ItemTouchHelper {
    private final ItemTouchCallback callback;

    public DragItemTouchHelper(ItemTouchCallback.ItemMoveListener listener) {
        this(new ItemTouchCallback(listener));
    }

    private DragItemTouchHelper(ItemTouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    /** Lets a long press on a row start its drag. */
    public void enableDrag() {
        callback.longPressDrag = true;
    }
}
