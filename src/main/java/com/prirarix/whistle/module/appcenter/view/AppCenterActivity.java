/*
 * Hosts the app centre screen. onCreate sets the layout and title and adds one AppCenterFragment
 * to the container. createRightView builds a title bar strip holding a search icon, which opens
 * SearchAppActivity, and an own-apps text, which opens MoreAppListActivity. createLeftView returns
 * the default left view.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.DensityUtils;

/**
 * The app centre: the school's opened apps (AppCenterFragment with its AppListFragment). The title
 * bar leads to the app search and to the user's own apps.
 */
public class AppCenterActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_center);
        setIphoneTitle(R.string.app_center_name);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // AppCenterFragment, and adding again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.app_center_container, new AppCenterFragment()).commit();
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        LinearLayout layout = new LinearLayout(this);
        android.widget.ImageView search = new android.widget.ImageView(this);
        search.setImageDrawable(new IconicsDrawable(this, WhistleIconFont.Icon.ico_main_search).sizeDp(16).colorRes(R.color.app_theme_color));
        // 12 dp, converted to pixels for this screen's density, pads the icon on each side, which
        // also widens the area that takes the tap.
        int padding = DensityUtils.dp2px(this, 12.0F);
        search.setPadding(padding, 0, padding, 0);
        search.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(AppCenterActivity.this, SearchAppActivity.class));
            }
        });
        View myApps = generateTextRightView(R.string.app_self);
        myApps.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(AppCenterActivity.this, MoreAppListActivity.class));
            }
        });
        // The search icon sits left of the own-apps text; each takes only its own width and fills
        // the bar's height.
        layout.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(myApps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
