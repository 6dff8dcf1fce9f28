/*
 * Lays out the positions as headers first, then the inner adapter's rows, then the footers, and
 * shifts each position before passing it to the inner adapter. A view type found in headerViews or
 * footerViews marks a header or footer row. Such a row gets a plain holder around its stored view
 * and is never bound. Any other type is created and bound by the inner adapter. In a grid, header
 * and footer rows take the full width.
 */
package com.prirarix.whistle.common.utils.recycler.wrapper;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter with header views above its rows and footer views below them. Header and
 * footer views are keyed by their view type (headers from {@link #BASE_HEADER}, footers from
 * {@link #BASE_FOOTER}); notify this wrapper, not the inner adapter, so positions count the
 * headers.
 */
public class HeaderWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int BASE_HEADER = 100000;
    public static final int BASE_FOOTER = 200000;
    public final SparseArray<View> headerViews = new SparseArray<>();
    public final SparseArray<View> footerViews = new SparseArray<>();
    private final RecyclerView.Adapter inner;

    public HeaderWrapperAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    public void addHeaderView(View view) {
        // Keys grow with each header, so keyAt follows the order the headers were added: the first
        // header is 100000 and the second is 100001.
        headerViews.put(headerViews.size() + BASE_HEADER, view);
    }

    private int innerCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With two headers, three inner rows and one footer: positions 0 and 1 are headers,
        // positions 2 to 4 are inner rows 0 to 2, and position 5 is footerViews.keyAt(0).
        if (position < headerViews.size()) {
            return headerViews.keyAt(position);
        }
        if (position >= headerViews.size() + innerCount()) {
            return footerViews.keyAt(position - headerViews.size() - innerCount());
        }
        return inner.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Looks in headerViews first and falls back to footerViews; null means the type belongs to
        // the inner adapter.
        View view = headerViews.get(viewType, footerViews.get(viewType));
        if (view != null) {
            // A stored view without layout params gets the full width and its own height.
            if (parent instanceof RecyclerView && view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (headerViews.get(type) == null && footerViews.get(type) == null) {
            // Header and footer rows hold a fixed view and need no binding.
            inner.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerCount() + footerViews.size();
    }

    /** Header and footer rows span every column of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof android.support.v7.widget.GridLayoutManager) {
            final android.support.v7.widget.GridLayoutManager grid = (android.support.v7.widget.GridLayoutManager) manager;
            grid.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return headerViews.get(type) != null || footerViews.get(type) != null ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
