/*
 * Runs the card-management screen: a card-list fragment taken from the layout, a search fragment
 * in its own container, and a sort button in the title bar. The activity and the list fragment
 * call each other directly. The fragment enables and shows the sort button. The activity stops
 * list scrolling while search is shown, retries loading through the fragment, and hands the
 * fragment's added cards to the sort screen. A back press closes an open search panel before it
 * leaves the screen.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.StatisticsUtils;

import java.io.Serializable;

public class CardManageActivity extends SwipeBackActivity {
    CardManageFragment cardFragment;

    private View rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_card_manage_layout);
            // The list fragment comes from the inflated layout rather than from a transaction; the
            // retry and search listeners below reach it through this field.
            cardFragment = (CardManageFragment) getSupportFragmentManager().findFragmentById(R.id.card_manage_container);
        } catch (Exception e) {
        }

        setIphoneTitle(R.string.homepage_card_management);
        getTitleBarDivider().setVisibility(View.GONE);

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onClick(View v) {
            }

            @Override
            public void onRetry() {
                // Retry passes true, so loadCards shows a toast if the network is still
                // unavailable.
                cardFragment.loadCards(true);
            }
        });
        setHideIMEWithoutEt(true);

        FrameLayout searchContainer = (FrameLayout) findViewById(R.id.app_center_fl_search);

        // After a restore, the fragment manager already holds the search fragment, so it is
        // fetched instead of created; only a first create makes a new one and adds it below.
        searchFragment = savedInstanceState == null ? new AppSearchFragment()
                : (AppSearchFragment) getSupportFragmentManager().findFragmentById(R.id.app_center_fl_search);
        searchFragment.containerView = searchContainer;
        searchFragment.searchOnceListener = new OnSearchOnceListener() {
            @Override
            public void onSearchOnce(String queryCondition) {
            }
        };
        searchFragment.searchListener = new ISearchListener() {

            @Override
            public void onSearchShown(boolean isShow) {
                //show search container
                searchActive = isShow;
                // While search is shown, the sort button is hidden and the card list is disabled
                // through setChildScrollable; closing search restores both.
                if (isShow) {
                    setRightViewVisible(false);
                    cardFragment.setChildScrollable(false);
                } else {
                    cardFragment.setChildScrollable(true);
                    setRightViewVisible(true);
                }

            }
        };
        // Adding only on a first create keeps a restored activity from getting a second search
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.app_center_fl_search, searchFragment).commit();
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        rightView = generateTextRightView(R.string.sort);
        // The button starts disabled; the fragment enables it only once more than one card has
        // been added.
        rightView.setEnabled(false);
        rightView.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View view) {
                Intent sortIntent = new Intent(CardManageActivity.this, CardSortActivity.class);

                Bundle mBundle = new Bundle();
                // The keys "list" and "list_bundle" must match what CardSortActivity reads in its
                // onCreate.
                mBundle.putSerializable("list", (Serializable) cardFragment.addedCards);
                sortIntent.putExtra("list_bundle", mBundle);

                startActivity(sortIntent);
                StatisticsUtils.onEvent(CardManageActivity.this, "076");
            }
        });
        return rightView;
    }

    private AppSearchFragment searchFragment;
    /**
     * Written by the search listener and read by onBackPressed.
     */
    boolean searchActive = false;

    @Override
    public void onBackPressed() {
        // While search is open, back closes the panel instead of finishing the activity.
        if (searchActive) {
            searchFragment.searchPanel.show(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setRightViewEnable(boolean enable) {
        rightView.setEnabled(enable);
    }

    public final void setRightViewVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the button's space in the title bar, so the title does
        // not shift.
        rightView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
