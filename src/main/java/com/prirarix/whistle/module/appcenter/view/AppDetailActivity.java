/*
 * Shows one app's details and its comments as two pages of a pager that cannot be swiped. A tab
 * layout switches the pages and is hidden unless the cloud config turns app comments on. The app
 * id comes from the intent, and opening from a system message jumps straight to the comment page.
 * The title bar's right icon starts hidden until showSubscribeIcon shows it with a subscribe
 * listener tied to the detail fragment. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, closes the screen when the same app is reported disabled.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.listener.SubscribeClickListener;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ScrollableViewPager;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

import java.util.ArrayList;

public class AppDetailActivity extends SwipeBackActivity {
    /**
     * Both page fragments are created along with the activity; the retry handler and the subscribe
     * listener use these same instances that the pager adapter serves.
     */
    private AppDetailView detailFragment = new AppDetailView();
    private CommentFragment commentFragment = new CommentFragment();
    
    /**
     * Read from the "app_id" extra; the disable receiver compares it with the broadcast's data to
     * decide whether to close this screen.
     */
    String appId;
    boolean fromSysMsg = false;
    private ArrayList<Fragment> fragments;
    
    ScrollableViewPager viewPager;
    private SingleSelectLayout selectLayout;
    private ImageView rightImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("app_id");
        setContentView(R.layout.app_detail_and_comment);

        // 如果没有权限分享App评论, 那么App详情的TabBar也将隐藏
		boolean appCommentOpen = WhistleApplication.getInstance().cloudConfig != null && WhistleApplication.getInstance().cloudConfig.isAppCommentOpen();

        viewPager = (ScrollableViewPager) findViewById(R.id.fragment_container);
        // Swiping between pages is turned off, so pages change only through the tab layout's
        // listener and binding below.
        viewPager.scrollable = false;
        selectLayout = (SingleSelectLayout)findViewById(R.id.head_view_group);
        selectLayout.setVisibility(appCommentOpen ? View.VISIBLE : View.GONE);
        selectLayout.onItemSelectListener = new SingleSelectLayout.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, Object data) {
                viewPager.setCurrentItem(position);
            }
        };
        selectLayout.bindViewPager(viewPager);
        // Paired with the unregister call in onDestroy; both must stay in place so the receiver
        // lives exactly as long as the activity.
        BroadcastUtils.register(disableReceiver, "com.prirarix.whistle.action_receive_app_disable");
        // List order fixes the page indexes: 0 is details and 1 is comments, which selectItem(1,
        // true) below relies on to open the comment page.
        fragments = new ArrayList<Fragment>();
        fragments.add(detailFragment);
        fragments.add(commentFragment);
        viewPager.setAdapter(new AppDetailPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        setIphoneTitle(R.string.app_detail);
        fromSysMsg = getIntent().getBooleanExtra("KEY_FROM_SYS_MSG", false);

        /**
         * 需要展示评论详情，通过消息中心过来
         */
        if (fromSysMsg) {
            selectLayout.selectItem(1, true);
        }

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                // Retry reloads both pages together, and only when the network check passes.
                if (WhistleUtils.checkNetwork(AppDetailActivity.this, true)) {
                    detailFragment.loadData(true);
                    commentFragment.loadData(true);
                }
            }

            @Override
            public void onClick(View v) {
            }
        });
    } 
    
    @Override
    protected View createRightView() {
        rightImageView = new ImageView(this);
        IconicsDrawable iconDrawable = new IconicsDrawable(this).icon(WhistleIconFont.Icon.ico_app_subscribe);
        Drawable d = iconDrawable.sizeDp(16).color(getResources().getColorStateList(R.color.app_theme_color));
        // Selected (subscribed) shows the filled icon.
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the selected entry must come
        // before the empty set, which matches every state.
        states.addState(new int[]{android.R.attr.state_selected}, new IconicsDrawable(this)
                .icon(WhistleIconFont.Icon.ico_app_subscribed).sizeDp(16).color(getResources().getColorStateList(R.color.app_theme_color)));
        states.addState(new int[0], d);
        rightImageView.setImageDrawable(states);
		// The left padding is twice the right: 16dp converted to pixels, giving 32dp on the left
		// and 16dp on the right.
		int padding = DensityUtils.dp2px(this, 16.0F);
        rightImageView.setPadding(2 * padding, 0, padding, 0);
        // Stays hidden until showSubscribeIcon has app data to bind to it.
        rightImageView.setVisibility(View.GONE);
        return rightImageView;
    }

    /** Shows the loaded app's subscribe icon, which subscribes to it or unsubscribes. */
    void showSubscribeIcon(AppBean app) {
        // The selected state picks the subscribed icon from the state list built in
        // createRightView.
        rightImageView.setSelected(app.isSubscribe());
        rightImageView.setOnClickListener(new SubscribeClickListener(this, app, application.nativeAppManager, detailFragment, null, null));
        rightImageView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(disableReceiver);
    }
    
    /**
     * Serves pages straight from the fragments list, so the page count and order follow that list.
     */
    final class AppDetailPagerAdapter extends FragmentPagerAdapter {

        public AppDetailPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Closes this screen when an app-disable broadcast carries the same app id in its "data"
     * extra. It does nothing while the application's top activity is an AppDetailActivity, and
     * nothing when this screen has no app id.
     */
    private BroadcastReceiver disableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.prirarix.whistle.action_receive_app_disable")) {
                if (application.topActivity instanceof AppDetailActivity) {
                    return;
                }
                String appId = intent.getStringExtra("data");
                if (TextUtils.isEmpty(AppDetailActivity.this.appId) || !AppDetailActivity.this.appId.equals(appId)) {
                    return;
                }
                finish();
            }
        }
    };
}
