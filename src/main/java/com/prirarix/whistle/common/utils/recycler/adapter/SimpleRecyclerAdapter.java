/*
 * Inflates one layout for every row and passes each row's holder, item and position to the
 * subclass's convert. View types are not used, so all holders are alike and any holder can be
 * rebound to any item.
 */
package com.prirarix.whistle.common.utils.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prirarix.whistle.common.utils.adapter.DragViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over a list, every row from the same layout; subclasses bind a row in
 * {@link #convert}.
 */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<DragViewHolder> {
    protected final Context context;
    private final int layoutId;
    /**
     * The list reference is fixed, but its contents may change; the adapter must then be notified.
     */
    protected final List<T> data;

    public SimpleRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void convert(DragViewHolder holder, T item, int position);

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DragViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(DragViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created.
        return data == null ? 0 : data.size();
    }
}
