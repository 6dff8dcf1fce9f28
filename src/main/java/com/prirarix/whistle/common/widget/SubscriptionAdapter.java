package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of the subscription list (SubscriptionManageActivity), one layout, kept as maps like
 * {@link AppListAdapter}: the icon's url goes into app_icon, and a Boolean for add_subscription
 * selects the subscribe icon instead of hiding it.
 */
public class SubscriptionAdapter extends AppListAdapter {

    public SubscriptionAdapter(final Context context, List<? extends Map<String, ?>> data, int layoutId,
                               Map<Integer, String[]> keysByLayout, Map<Integer, int[]> viewIdsByLayout) {
        super(context, data, new int[]{layoutId}, keysByLayout, viewIdsByLayout, 0, 0);
        itemBinder = new ItemBinder() {
            @Override
            public boolean bind(View view, Object data, Object textRepresentation) {
                if (view.getId() == R.id.app_icon) {
                    ImageLoader2.displayImage(context, data, (ImageView) view);
                    return true;
                }
                if (view.getId() == R.id.add_subscription && data instanceof Boolean) {
                    view.setSelected((Boolean) data);
                    return true;
                }
                return false;
            }
        };
    }
}
