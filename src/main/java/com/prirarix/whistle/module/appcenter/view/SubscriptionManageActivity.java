/*
 * Shows the apps the user follows in a pull-to-refresh list and keeps two parallel lists behind
 * it. onCreate hands the rows list to a SubscriptionAdapter once, wires the pull and row-tap
 * handlers, then starts the first load with the loading view. loadData clears and refills rows and
 * apps in the same loop, so index n of apps is the app drawn in row n, which the row-tap handler
 * relies on. Each row also carries a SubscribeClickListener holding that same row map, KEYS and
 * the adapter, so it can change the row in place and redraw.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.listener.SubscribeClickListener;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.SubscriptionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅管理: the apps the user follows (m=app&a=followList), each with its subscribe icon, which
 * subscribes or unsubscribes it (SubscribeClickListener). A tap on a row opens the app's detail;
 * pulling down reloads the list.
 */
public class SubscriptionManageActivity extends SwipeBackActivity {
    /** The row keys; SubscribeClickListener writes the subscribe flag under KEYS[4]. */
    private static final String[] KEYS = {"app_icon", "app_name", "app_describe", "subscribeClick", "isSubscribe"};
    /**
     * IDS pairs with KEYS by index; the click key (index 3) and the subscribe flag (index 4) both
     * bind to add_subscription, so that one view gets both its listener and its subscribed state.
     */
    private static final int[] IDS = {R.id.app_icon, R.id.app_name, R.id.app_describe, R.id.add_subscription, R.id.add_subscription};

    private FanrRefreshListView listView;
    private SubscriptionAdapter adapter;
    /**
     * The adapter holds this very list, so loadData refills it in place and then notifies the
     * adapter.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();
    /**
     * The AppBean of each row, kept in the same order as rows so a tapped position maps to its
     * app.
     */
    private final List<AppBean> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_manage);
        setIphoneTitle(R.string.subscription_manage);
        listView = (FanrRefreshListView) findViewById(R.id.lv_subscription);
        // The adapter takes its key and view-id arrays per layout; only item_subscription is used,
        // so each map has a single entry.
        adapter = new SubscriptionAdapter(this, rows, R.layout.item_subscription,
                Collections.singletonMap(R.layout.item_subscription, KEYS),
                Collections.singletonMap(R.layout.item_subscription, IDS));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads without the loading view, so only the list's own refresh
                // indicator shows.
                loadData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions with no app behind them are ignored, so a tap past the last app row
                // opens nothing.
                if (position < apps.size()) {
                    Intent intent = new Intent(SubscriptionManageActivity.this, AppDetailActivity.class);
                    intent.putExtra("app_id", apps.get(position).getApp_id());
                    intent.putExtra("app_name", apps.get(position).getApp_name());
                    startActivity(intent);
                }
            }
        });
        // The first load covers the screen with the loading view until the answer arrives.
        loadData(true);
    }

    /** Loads the followed apps anew; with showLoading the loading view shows meanwhile. */
    public void loadData(boolean showLoading) {
        if (showLoading) {
            setLoadingViewState(WhistleLoadingView.STATE_LOADING);
        }
        ApiClient.getInstance().getSchoolAppsByStatus(application.getSchoolCode(), "followList",
                new ResponseCallback<DataObject<GetAllSchoolAppResultBean>>() {
                    @Override
                    public void onResponse(HttpResponse2<DataObject<GetAllSchoolAppResultBean>> response) {
                        // Called before any check, so the refresh indicator stops on the error
                        // path as well as on success.
                        listView.onLoadComplete();
                        DataObject<GetAllSchoolAppResultBean> result = response.data;
                        // On a failed answer or missing data the old rows are kept and only the
                        // network-error state is shown.
                        if (!result.isOk() || result.getData() == null) {
                            setLoadingViewState(WhistleLoadingView.STATE_NETWORK_ERROR);
                            return;
                        }
                        // Both lists are cleared together so they stay the same length and order.
                        rows.clear();
                        apps.clear();
                        for (AppBean app : result.getData().getList_data()) {
                            Map<String, Object> row = new HashMap<>();
                            row.put(KEYS[0], app.getIcon());
                            row.put(KEYS[1], app.getApp_name());
                            row.put(KEYS[2], app.getDescribe());
                            // The listener gets this row map and the adapter so it can rewrite the
                            // subscribe flag under KEYS[4] and redraw the row.
                            row.put(KEYS[3], new SubscribeClickListener(SubscriptionManageActivity.this, app,
                                    application.nativeAppManager, listView, row, KEYS, adapter));
                            row.put(KEYS[4], app.isSubscribe());
                            rows.add(row);
                            apps.add(app);
                        }
                        // The whole follow list arrives in one answer, so the list is told there
                        // is nothing more to load.
                        listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                        adapter.notifyDataSetChanged();
                        // An empty answer shows the empty state; otherwise the loading view is
                        // taken away.
                        if (rows.isEmpty()) {
                            setLoadingViewState(WhistleLoadingView.STATE_EMPTY);
                        } else {
                            dismissLoadingView();
                        }
                    }
                });
    }
}
