/*
 * Span size lookup for the four-column grid SearchActivity builds: spacer, header, message and
 * history rows take the full width, and every other type takes one cell, so apps (type 2) sit four
 * to a row.
 */
package com.prirarix.whistle.module.search;

import android.support.v7.widget.GridLayoutManager;

import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

final class SearchActivity$3 extends GridLayoutManager.SpanSizeLookup {
    final SearchActivity activity;

    SearchActivity$3(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final int getSpanSize(int i) {
        List items = activity.adapter.getData();
        if (CollectionUtils.isEmpty(items)) {
            // With no data there is no item to inspect, so 0 is returned instead of indexing an
            // empty list.
            return 0;
        }
        switch (((SearchItem) items.get(i)).type) {
            case 0:
            case 1:
            case 3:
            case 4:
                return 4;
            default:
                return 1;
        }
    }
}
