package com.prirarix.whistle.common.utils.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * A RecyclerView holder that finds its views by id once and sets them by id. A
 * {@link com.prirarix.whistle.common.utils.recycler.touch.DragItemTouchHelper} drags it while
 * {@link #dragEnabled} is set.
 */
public class DragViewHolder extends RecyclerView.ViewHolder {
    public boolean dragEnabled = true;
    private final SparseArray<View> views = new SparseArray<>();

    public DragViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the image at url in the ImageView of this id. */
    public void setImageUrl(int id, String url) {
        ImageLoaderUtils.displayImage((ImageView) getView(id), url);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
