package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.util.List;
import java.util.Map;

/**
 * A ListView adapter over rows kept as maps, in the manner of SimpleAdapter: for a row's layout,
 * the value under each key goes into the view with the matching id. With
 * {@link #useDividerPadding}, a row's "divider_padding" value (px) indents its R.id.divider.
 */
public class AppListAdapter extends BaseAdapter {
    public boolean useDividerPadding;
    protected final Context context;
    protected final List<? extends Map<String, ?>> data;
    protected final int[] layoutIds;
    protected final Map<Integer, String[]> keysByLayout;
    protected final Map<Integer, int[]> viewIdsByLayout;
    /** Size in px that images of the rows are shown at. */
    protected final int imageWidth;
    protected final int imageHeight;

    public AppListAdapter(Context context, List<? extends Map<String, ?>> data, int[] layoutIds,
                          Map<Integer, String[]> keysByLayout, Map<Integer, int[]> viewIdsByLayout,
                          int imageWidth, int imageHeight) {
        this.context = context;
        this.data = data;
        this.layoutIds = layoutIds;
        this.keysByLayout = keysByLayout;
        this.viewIdsByLayout = viewIdsByLayout;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = layoutIds[0];
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        Map<String, ?> row = data.get(position);
        String[] keys = keysByLayout.get(layout);
        int[] ids = viewIdsByLayout.get(layout);
        for (int i = 0; i < keys.length; i++) {
            View target = view.findViewById(ids[i]);
            Object value = row.get(keys[i]);
            if (target instanceof TextView) {
                ((TextView) target).setText(value == null ? "" : String.valueOf(value));
            }
        }
        View divider = view.findViewById(R.id.divider);
        if (useDividerPadding && divider != null && row.get("divider_padding") instanceof Integer) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            params.leftMargin = (Integer) row.get("divider_padding");
            divider.setLayoutParams(params);
        }
        return view;
    }
}
