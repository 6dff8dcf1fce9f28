package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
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
    /** Binds a value its own way first; when it answers false the usual binding runs. */
    public ItemBinder itemBinder;

    public interface ItemBinder {
        boolean bind(View view, Object data, Object textRepresentation);
    }
    /** Told which row a click in a row's views (such as a swipe menu button) came from, before that click runs. */
    public afterSwipeItemListener afterSwipeListener;

    public interface afterSwipeItemListener {
        void afterSwipeItem(int position);
    }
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

    public AppListAdapter(Context context, List<? extends Map<String, ?>> data, int[] layoutIds,
                          Map<Integer, String[]> keysByLayout, Map<Integer, int[]> viewIdsByLayout,
                          com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions) {
        this(context, data, layoutIds, keysByLayout, viewIdsByLayout, 0, 0);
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
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    /** A row's "itemType" value is the index of its layout in layoutIds (0 without one). */
    @Override
    public int getItemViewType(int position) {
        Object type = data.get(position).get("itemType");
        return type instanceof Integer ? (Integer) type : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int layout = layoutIds[getItemViewType(position)];
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        Map<String, ?> row = data.get(position);
        String[] keys = keysByLayout.get(layout);
        int[] ids = viewIdsByLayout.get(layout);
        for (int i = 0; i < keys.length; i++) {
            View target = view.findViewById(ids[i]);
            Object value = row.get(keys[i]);
            if (target == null || itemBinder != null && itemBinder.bind(target, value, value)) {
                continue;
            }
            if (value instanceof View.OnClickListener) {
                final View.OnClickListener listener = (View.OnClickListener) value;
                target.setOnClickListener(afterSwipeListener == null ? listener : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        afterSwipeListener.afterSwipeItem(position);
                        listener.onClick(v);
                    }
                });
            } else if (target instanceof SwipeMenuLayout) {
                // A row's swipe state: a bound row shows its menu closed.
                ((SwipeMenuLayout) target).quickClose();
            } else if (value instanceof Boolean) {
                target.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
            } else if (target instanceof TextView) {
                ((TextView) target).setText(value instanceof CharSequence ? (CharSequence) value
                        : value == null ? "" : String.valueOf(value));
            }
        }
        View divider = view.findViewById(R.id.divider);
        if (useDividerPadding && divider != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            if (divider.getTag(R.id.divider) == null) {
                divider.setTag(R.id.divider, params.leftMargin);
            }
            Object padding = row.get("divider_padding");
            params.leftMargin = padding instanceof Integer ? (Integer) padding : (Integer) divider.getTag(R.id.divider);
            divider.setLayoutParams(params);
        }
        return view;
    }
}
