package com.prirarix.whistle.module.chat.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ScrollableViewPager;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读情况
 */

public class AnnounceReadDetailsActivity extends SwipeBackActivity {


    private SingleSelectLayout tabLayout;

    ScrollableViewPager viewPager;

    List<AnnounceReadListFragment> fragments;
    private AnnounceReadListFragment readFragment;
    private AnnounceReadListFragment unreadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.read_statistics);
        hideTitleDivider();
        setContentView(R.layout.activity_announce_read_details);
        String announceId = getIntent().getStringExtra("announce_id");
        if (TextUtils.isEmpty(announceId)) {
            MessageToast.showText("");
            finish();
            return;
        }
        readFragment = new AnnounceReadListFragment(announceId, 1);
        unreadFragment = new AnnounceReadListFragment(announceId, 2);
        if (savedInstanceState != null) {
            // After a re-creation the pager shows the fragments that the fragment manager restored
            // under the pager's tags, so those are the ones that refresh reaches.
            readFragment = (AnnounceReadListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
            unreadFragment = (AnnounceReadListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":1");
        }
        fragments = new ArrayList<>();
        fragments.add(readFragment);
        fragments.add(unreadFragment);
        tabLayout = (SingleSelectLayout) findViewById(R.id.ssl_tab_container);
        viewPager = (ScrollableViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager()));
        viewPager.scrollable = false;
        viewPager.setCurrentItem(0);
        tabLayout.bindViewPager(viewPager);
        tabLayout.onItemSelectListener = new SingleSelectLayout.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, Object data) {
                viewPager.setCurrentItem(position);
            }
        };
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        int padding = AppDialogUtils.dpToPx(16.0F, this);
        View refresh = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_sent_notice_refresh, 20);
        refresh.setPadding(padding, 0, padding, padding);
        refresh.setOnClickListener(new ContinuousClickListener(1000) {
            @Override
            public void onContinuousClick(View view) {
                if (WhistleUtils.checkNetwork(context, true)) {
                    int position = viewPager.getCurrentItem();
                    fragments.get(position).refresh();
                }
            }

        });
        return refresh;
    }

    final class FragmentsPagerAdapter extends FragmentPagerAdapter {

        public FragmentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
