package com.prirarix.whistle.common.utils.adapter;

import android.view.View;
import android.widget.ImageView;

import com.prirarix.baselib.image.ImageLoader2;

/**
 * The row holder of the multi-type and simple recycler adapters: finds its views by id once, sets
 * them by id, and keeps the item it shows; a drag helper moves it while {@link #dragEnabled} is set.
 */
public class DragViewHolder extends ViewHolder {
    /** The item bound to this row. */
    public Object item;
    /** Whether a DragItemTouchHelper may drag this row. */
    public boolean dragEnabled = true;

    public DragViewHolder(View itemView) {
        super(itemView);
    }

    public DragViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public DragViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }

    /** Shows the image at the url (or a resource id) in the ImageView. */
    public DragViewHolder loadImage(int id, Object url) {
        ImageLoader2.displayImage(itemView.getContext(), url, (ImageView) getView(id));
        return this;
    }
}
