/*
 * Maps each item of a list to a delegate and a row layout. getItemViewType asks the delegates in
 * the order they were added and returns the index of the first that takes the item.
 * onCreateViewHolder inflates that delegate's layout and sets the row's click listeners, and
 * onBindViewHolder hands the holder and item back to the same delegate. Delegates must be added
 * before the list is shown, because the view type is only a position in the delegate list.
 */
package com.prirarix.whistle.common.utils.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of mixed rows: each item is shown by the first added delegate
 * that takes it (the delegate's index is the view type), and taps and long presses on a row go to
 * the item click listener.
 */
public class MultiTypeAdapter<T> extends RecyclerView.Adapter<DragViewHolder> {
    protected final Context context;
    protected List<T> data;
    /**
     * This list is indexed by view type, so order matters: an item that two delegates take goes to
     * the earlier one.
     */
    private final List<AdapterDelegate> delegates = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * One kind of row: its layout, which items it shows, and how it binds one.
     */
    public interface AdapterDelegate {
        void convert(DragViewHolder holder, Object item, int position);

        int getItemLayoutId();

        boolean isForViewType(Object item);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }

    public MultiTypeAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public void addItemViewDelegate(AdapterDelegate delegate) {
        delegates.add(delegate);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(data.get(position))) {
                return i;
            }
        }
        // Thrown when no delegate takes the item; with no delegates added, the first row already
        // fails here.
        throw new IllegalArgumentException("no delegate for item " + position);
    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(delegates.get(viewType).getItemLayoutId(), parent, false);
        final DragViewHolder holder = new DragViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners are set once per holder, so the position is read at tap time. A
                // row being removed reports NO_POSITION, and its tap is dropped.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Answers false when there is no listener or no position, so the long press is not
                // consumed.
                return onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && onItemClickListener.onItemLongClick(holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(DragViewHolder holder, int position) {
        // The holder's own view type picks the delegate it was inflated for, so the layout and the
        // binder always match.
        delegates.get(holder.getItemViewType()).convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
