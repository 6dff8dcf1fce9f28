/*
 * Click listener for one history chip: it keeps the chip's holder and keyword and, on a tap,
 * passes the keyword to the screen that hosts the list.
 */
package com.prirarix.whistle.module.search.adapter;

import android.view.View;

import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.module.search.SearchActivity;

/**
 * A history chip: searches its keyword again.
 */
final class HistoryItemDelegate$2 implements View.OnClickListener {
    final DragViewHolder holder;
    final String keyword;

    HistoryItemDelegate$2(HistoryItemDelegate delegate, DragViewHolder holder, String keyword) {
        this.holder = holder;
        this.keyword = keyword;
    }

    /**
     * The holder's item view context is cast to SearchActivity, so a chip tapped in a list hosted
     * by any other context throws ClassCastException.
     */
    @Override
    public final void onClick(View view) {
        ((SearchActivity) holder.itemView.getContext()).setKeyword(keyword);
    }
}
