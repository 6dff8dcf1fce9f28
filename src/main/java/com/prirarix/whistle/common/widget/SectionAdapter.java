package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;
import java.util.Map;

/**
 * An {@link AppListAdapter} whose rows are grouped into sections: sectionOffsets holds the row at
 * which each of sectionKeys starts. As a list's scroll listener it shows the key of the section
 * at the top in the {@link PinnedHeaderListView}'s header; keys starting with "#" are
 * placeholders without a header.
 */
public class SectionAdapter extends AppListAdapter implements AbsListView.OnScrollListener {
    /** Binds a value its own way first; when it answers false the usual binding runs. */
    public ItemBinder itemBinder;
    private final List<String> sectionKeys;
    private final List<Integer> sectionOffsets;

    public interface ItemBinder {
        boolean bindItem(View view, Object value);
    }

    public SectionAdapter(Context context, List<? extends Map<String, ?>> data, List<String> sectionKeys,
                          List<Integer> sectionOffsets, int[] layoutIds, Map<Integer, String[]> keysByLayout,
                          Map<Integer, int[]> viewIdsByLayout) {
        super(context, data, layoutIds, keysByLayout, viewIdsByLayout, 0, 0);
        this.sectionKeys = sectionKeys;
        this.sectionOffsets = sectionOffsets;
        super.itemBinder = new AppListAdapter.ItemBinder() {
            @Override
            public boolean bind(View view, Object data, Object textRepresentation) {
                return itemBinder != null && itemBinder.bindItem(view, data);
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        String key = null;
        for (int i = 0; i < sectionKeys.size() && i < sectionOffsets.size(); i++) {
            if (sectionOffsets.get(i) <= firstVisibleItem) {
                key = sectionKeys.get(i);
            }
        }
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).setPinnedHeaderTitle(key == null || key.startsWith("#") ? null : key);
        }
    }
}
