/*
 * Picks a delegate for each item by asking the added delegates in order, and the index of the
 * first that takes the item is the view type. onCreateViewHolder uses that type to inflate the
 * delegate's layout, and onBindViewHolder uses it to bind the item with the same delegate.
 * Delegates must be in place before rows are laid out.
 */
package com.prirarix.whistle.common.utils.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list; each item is shown by the first added delegate that takes
 * it, and the delegate's index is the view type.
 */
public class GenericAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context context;
    protected List<T> data;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public GenericAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Returns this, so delegates can be added in a chain.
     */
    public GenericAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to change.
     */
    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(data.get(position))) {
                return i;
            }
        }
        // Reached when no delegate takes the item.
        throw new IllegalArgumentException("no delegate for item " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = delegates.get(viewType).getItemViewLayoutId();
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
