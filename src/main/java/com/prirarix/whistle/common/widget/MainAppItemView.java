/*
 * Builds a row of four equal-width columns from a list of app entries, replacing all its children
 * on each setData call. Entries past the fourth are ignored, and empty views fill missing columns
 * so every column keeps its width. Each tile stacks an icon over a name inside a frame. Whether
 * the entry has an app id decides both the icon source and the click target, and a dot is laid
 * over the frame for new apps.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity;

import java.util.List;

/**
 * One row of the home page's "my apps": up to four app tiles, each an icon over its name with a
 * red dot when the app is new. A tap opens the app; the tile without an app id is the app centre.
 */
public class MainAppItemView extends LinearLayout {
    /**
     * Fixed column count: a list of two apps still gives four columns, the last two blank.
     */
    private static final int COLUMNS = 4;

    public MainAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<AppBean> apps) {
        // Clearing first makes repeated calls replace the row instead of appending to it.
        removeAllViews();
        for (int i = 0; i < COLUMNS; i++) {
            // The list must be non-null. Example: with three apps, indices 0 to 2 get tiles and
            // index 3 gets a blank View.
            View tile = i < apps.size() ? createTile(apps.get(i)) : new View(getContext());
            // Width 0 with weight 1 splits the row width evenly among the four children.
            addView(tile, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private View createTile(final AppBean app) {
        Context context = getContext();
        // Density turns the dp sizes below into pixels; at density 2.0 the 40 dp icon is 80 px.
        float density = getResources().getDisplayMetrics().density;
        FrameLayout tile = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, (int) (12 * density), 0, (int) (8 * density));
        ImageView icon = new ImageView(context);
        int size = (int) (40 * density);
        // An empty or null app id marks the app centre entry, which uses a bundled icon instead of
        // a loaded one.
        if (TextUtils.isEmpty(app.getApp_id())) {
            icon.setImageResource(R.drawable.icon_main_app_center);
        } else {
            ImageLoader2.displayImage(context, app.getIcon(), icon);
        }
        content.addView(icon, new LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setTextSize(12);
        name.setText(app.getApp_name());
        content.addView(name);
        tile.addView(content);
        if (app.isNewApp()) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.shape_main_app_new_dot);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The dot is centred at the top, then moved 10 dp down and 20 dp right. With its 8 dp
            // width, its left edge lands 16 dp right of centre, near the top-right corner of the
            // 40 dp icon.
            dotParams.topMargin = (int) (10 * density);
            dotParams.leftMargin = (int) (20 * density);
            tile.addView(dot, dotParams);
        }
        // The same empty-id test as for the icon, so the app centre tile opens the app centre
        // screen.
        if (TextUtils.isEmpty(app.getApp_id())) {
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), AppCenterActivity.class));
                }
            });
        } else {
            tile.setOnClickListener(new AppClickListener(context, app));
        }
        return tile;
    }
}
