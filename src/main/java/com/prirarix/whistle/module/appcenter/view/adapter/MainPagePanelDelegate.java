/*
 * Builds the main page panel row for AppBeans of item type 2. It decodes a JSON list of apps from
 * the bean's app name and fills a container either with up to six circular icons plus a "more"
 * icon or with a hint text. All child views are built in code with the application as context and
 * sizes converted from dp. Tapping the panel opens MyAppManageActivity, but only while
 * MoreAppListActivity is the top activity.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;
import com.prirarix.whistle.module.appcenter.view.MoreAppListActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MainPagePanelDelegate implements AdapterDelegate {
    /**
     * The application serves as context for every created view and for resources, and the click
     * handler reads topActivity from it.
     */
    WhistleApplication app = WhistleApplication.getInstance();

    /**
     * A new view is made on each call: 32dp square, with 4.5dp margins at start and end, so
     * neighbouring icons sit 9dp apart.
     */
    private ImageView createIconView() {
        ImageView iconView = new ImageView(this.app);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this.app, 32.0F), DensityUtils.dp2px(this.app, 32.0F));
        params.setMarginEnd(DensityUtils.dp2px(this.app, 4.5F));
        params.setMarginStart(DensityUtils.dp2px(this.app, 4.5F));
        iconView.setLayoutParams(params);
        return iconView;
    }

    @Override
    public final void convert(DragViewHolder holder, Object item, int position) {
        AppBean bean = (AppBean)item;
        LinearLayout container = (LinearLayout)holder.getView(R.id.app_container);
        // The container is cleared on every bind because the holder may be recycled. Without this,
        // icons from earlier binds would pile up.
        container.removeAllViews();
        // the app name carries the panel's apps as JSON
        List apps = (List)WhistleUtils.gson.fromJson(bean.getApp_name(), (new TypeToken<List<AppBean>>() {
        }).getType());
        // A null or empty parse result shows a 14dp hint instead. It fills the width at 36dp high,
        // centred.
        if (CollectionUtils.isEmpty(apps)) {
            TextView textView = new TextView(this.app);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DensityUtils.dp2px(this.app, 36.0F));
            textView.setText(R.string.core_app_my_home_no_app_tips);
            textView.setTextSize(1, 14.0F);
            textView.setTextColor(this.app.getResources().getColor(R.color.text_color_66));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);
            container.addView(textView);
        } else {
            // show at most 6 icons, followed by a "more" icon when there are more
            ArrayList shownApps = new ArrayList();
            if (!CollectionUtils.isEmpty(apps)) {
                List firstApps = apps;
                // For example, 8 apps give 6 icons here and a "more" icon below, 7 views in all.
                // Exactly 6 apps give 6 icons and no "more".
                if (apps.size() > 6) {
                    firstApps = apps.subList(0, 6);
                }

                // addAll copies the elements, so shownApps does not depend on the subList view of
                // apps.
                shownApps.addAll(firstApps);
            }

            Iterator iterator = shownApps.iterator();

            ImageView iconView;
            while(iterator.hasNext()) {
                item = (AppBean)iterator.next();
                iconView = this.createIconView();
                ImageLoader2.loadCircleImage(this.app, ((AppBean)item).getIcon(), iconView);
                container.addView(iconView);
            }

            if (apps.size() > 6) {
                iconView = this.createIconView();
                ImageView moreView = iconView;
                // The "more" icon is set directly from a selector drawable instead of going
                // through ImageLoader2.
                moreView.setImageDrawable(this.app.getResources().getDrawable(R.drawable.selector_icon_more));
                container.addView(moreView);
            }
        }

        // setOnClickListener replaces the listener from any earlier bind of this holder, so only
        // one is attached at a time.
        container.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public final void onContinuousClick(View view) {
                // The top activity is read at click time, not bind time. From any other activity
                // the tap does nothing.
                Activity activity = MainPagePanelDelegate.this.app.topActivity;
                if (activity instanceof MoreAppListActivity) {
                    activity.startActivity(new Intent(activity, MyAppManageActivity.class));
                }
            }
        });
    }

    @Override
    public final int getItemLayoutId() {
        return R.layout.layout_item_my_app_main_page_panel;
    }

    @Override
    public final boolean isForViewType(Object item) {
        boolean notMatched = false;
        boolean matched = notMatched;
        // Every other item type gives false.
        if (((AppBean)item).getItemType() == 2) {
            matched = true;
        }

        return matched;
    }
}
