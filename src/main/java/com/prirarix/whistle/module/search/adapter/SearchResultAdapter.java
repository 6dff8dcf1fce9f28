/*
 * Builds the search screen's list by registering one delegate per row type with MultiTypeAdapter,
 * which binds each item through a delegate whose isForViewType accepts it. The header and spacer
 * delegates are written inline here and keyed on SearchItem.type 1 and 0. App, notice and history
 * rows use their own delegate classes. Each delegate casts the item to SearchItem, so every entry
 * in the list must be one.
 */
package com.prirarix.whistle.module.search.adapter;

import android.content.Context;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

/**
 * The search screen's list: spacer (type 0), section header (1), app (2), notice (3) and history
 * (4) rows.
 */
public final class SearchResultAdapter extends MultiTypeAdapter<SearchItem> {

    public SearchResultAdapter(Context context, List<SearchItem> items) {
        super(context, items);
        addItemViewDelegate(new AdapterDelegate() {
            @Override
            public void convert(DragViewHolder holder, Object item, int position) {
                // Header rows bind only their title; every other field of the item is ignored.
                holder.setText(R.id.tv_search_header, ((SearchItem) item).title);
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_search_header;
            }

            @Override
            public boolean isForViewType(Object item) {
                return ((SearchItem) item).type == 1;
            }
        });
        addItemViewDelegate(new AdapterDelegate() {
            // Spacer rows bind nothing, and their layout alone supplies the gap.
            @Override
            public void convert(DragViewHolder holder, Object item, int position) {
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_search_space;
            }

            @Override
            public boolean isForViewType(Object item) {
                return ((SearchItem) item).type == 0;
            }
        });
        addItemViewDelegate(new AppItemDelegate());
        addItemViewDelegate(new NoticeItemDelegate());
        addItemViewDelegate(new HistoryItemDelegate());
    }
}
