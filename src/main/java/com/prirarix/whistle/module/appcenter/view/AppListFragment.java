/*
 * Shows the paged list of opening apps for the current sortType and category, and keeps it in step
 * with app changes made elsewhere. createContentView wraps an AppListAdapter, which shares the
 * apps list, in a HeaderWrapperAdapter with a footer progress bar. It adds a scroll listener for
 * further pages and a swipe-refresh listener, then runs the first loadApps. loadApps always
 * requests offset 0 and replaces apps, while LoadMoreCallback appends later pages. The broadcast
 * receiver and the collection listener are registered in onCreate and removed in onDestroy; both
 * patch apps in place and notify the wrapper. forceRefresh marks user- or event-triggered loads:
 * it decides whether the swipe spinner is stopped and whether the list scrolls to the top.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.AnanProgressBar;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseCommonFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.GetAllSchoolAppResultTypeToken;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderWrapperAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListFragment extends BaseCommonFragment {
    /**
     * The constant tag.
     */
    public static final String TAG = AppListFragment.class.getSimpleName();
    /**
     * The Total count.
     */
    int totalCount;
    /**
     * The Parent fragment.
     */
    private AppCenterFragment mParentFragment;
    /**
     * The Activity.
     */
    AppCenterActivity activity;
    /**
     * The Recycler view.
     */
    private RecyclerView mRecyclerView;
    /**
     * The Adapter.
     */
    HeaderWrapperAdapter adapter;
    /**
     * The Refresh layout.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * The Layout manager.
     */
    LinearLayoutManager layoutManager;
    /**
     * The Progress bar.
     */
    AnanProgressBar progressBar;
    /**
     * The Page offset.
     */
    int pageOffset;
    /**
     * The App manager.
     */
    NativeAppManager appManager;
    /**
     * The Loaded count.
     */
    int loadedCount;
    /**
     * The Apps.
     */
    List<AppBean> apps = new ArrayList<>();
    /**
     * The List adapter.
     */
    private SimpleRecyclerAdapter<AppBean> listAdapter = null;
    /**
     * The Has more.
     */
    boolean hasMore = false;
    /**
     * The Data loaded.
     */
    boolean dataLoaded = false;
    /**
     * The Force refresh.
     */
    boolean forceRefresh = false;
    /**
     * The Sort type.
     */
    String sortType = "popularity";
    /**
     * The Category.
     */
    String category = "all";
    /**
     * The View created.
     */
    boolean viewCreated = false;
    /**
     * The Date format.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Receives app info, service edit, popularity and app disable broadcasts.
     */
    private BroadcastReceiver appChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate, but mRecyclerView and adapter are set only
            // in createContentView. Broadcasts arriving in between are ignored.
            if (apps == null || mRecyclerView == null || adapter == null) {
                return;
            }
            if (intent.getAction().equals("com.prirarix.whistle.app_info_changed")) {
                AppBean appInfo = (AppBean) intent.getSerializableExtra("data");
                if (appInfo != null) {
                    AppBean findAppInfo = null;
                    // The loop has no break, so if ids repeat, the last match is the one updated.
                    for (AppBean app : apps) {
                        if (app.getApp_id().equals(appInfo.getApp_id())) {
                            findAppInfo = app;
                        }
                    }

                    if (findAppInfo != null) {
                        findAppInfo.setIcon(appInfo.getIcon());
                        findAppInfo.setApp_name(appInfo.getApp_name());
                        // The boolean from the incoming bean is passed on as 1 or 0.
                        findAppInfo.setNewApp(appInfo.isNewApp() ? 1 : 0);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.action_receive_service_manager_edit")) {
                // Setting forceRefresh first keeps the scroll position and lets the response stop
                // the swipe spinner.
                forceRefresh = true;
                reload();
            } else if ("com.prirarix.whistle.action_service_hot_changed".equals(intent.getAction())) {
                final AppBean appInfo = (AppBean) intent.getSerializableExtra("data");

                // Under the "time" sort, popularity updates are dropped, since re-sorting by
                // popularity would break the time order.
                if (appInfo != null && !"time".equals(sortType)) {
                    AppBean findAppInfo = null;
                    for (AppBean app : apps) {
                        if (app.getApp_id().equals(appInfo.getApp_id())) {
                            findAppInfo = app;
                        }
                    }

                    if (findAppInfo != null) {
                        findAppInfo.setPopularity(appInfo.getPopularity());
                        Collections.sort(apps, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                AppBean app1 = (AppBean) o1;
                                AppBean app2 = (AppBean) o2;
                                // The sort is descending. For example, with o1 at "30" and o2 at
                                // "12", the result is 12 - 30 = -18, so the app at 30 comes first.
                                // A popularity string that is not a number makes parseInt throw.
                                return Integer.parseInt(app2.getPopularity()) - Integer.parseInt(app1.getPopularity());
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                // Also sets forceRefresh and reloads the list from offset 0.
                forceReloadAfterDisable();
            }

        }
    };
    /**
     * The Collection listener.
     */
    private NativeAppManager.AppStatusListener collectionListener = new NativeAppManager.AppStatusListener() {
        @Override
        public void onCollectChanged(String appId, boolean result) {
            if (apps == null) {
                return;
            }

            AppBean findBean = null;
            for (AppBean app : apps) {
                if (app.getApp_id().equals(appId)) {
                    findBean = app;
                }
            }

            // The adapter is notified only when the reported state differs from the bean, which
            // avoids rebinding the list for no change.
            if (findBean != null && result != findBean.isCollection()) {
                findBean.setIscollection(result);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onUncollectChanged(String appId, boolean result) {
        }

        @Override
        public void onFollowChanged(AppBean appBean, boolean result) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCenterActivity, otherwise this cast throws ClassCastException.
        this.activity = (AppCenterActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app manager is null, no listener is added and collection changes made elsewhere
        // are not reflected here.
        appManager = app.nativeAppManager;
        if (appManager != null) {
            appManager.addListener(collectionListener);
        }
        // The same receiver handles all four actions and is unregistered in onDestroy.
        BroadcastUtils.register(appChangeReceiver,
                "com.prirarix.whistle.app_info_changed",
                "com.prirarix.whistle.action_receive_service_manager_edit",
                "com.prirarix.whistle.action_receive_app_disable",
                "com.prirarix.whistle.action_service_hot_changed");
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_center_list_layout, null);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.app_lv);
        layoutManager = new AppLayoutManager(this, activity);
        mRecyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);
        loadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
        loadingView.setEmptyTextRes(R.string.content_is_null);

        // Keys are the category codes that beans carry. AppListAdapter uses these labels and falls
        // back to the "other" label for unknown codes.
        Map<String, String> categoryMap = new HashMap<>();
        categoryMap.put("all", app.getResources().getString(R.string.app_category_all));
        categoryMap.put("study", app.getResources().getString(R.string.app_category_study));
        categoryMap.put("life", app.getResources().getString(R.string.app_category_life));
        categoryMap.put("social", app.getResources().getString(R.string.app_category_social));
        categoryMap.put("fun", app.getResources().getString(R.string.app_category_fun));
        categoryMap.put("office", app.getResources().getString(R.string.app_category_office));
        categoryMap.put("other", app.getResources().getString(R.string.app_category_other));


        // The parent must be an AppCenterFragment, because loadApps calls its onListLoading.
        mParentFragment = (AppCenterFragment) getParentFragment();
        // Three drawables, one for each of the first three rank positions.
        int[] itemResId = {R.drawable.icon_service_top_first, R.drawable.icon_service_top_second, R.drawable.icon_service_top_third};
        listAdapter = new AppListAdapter(this, activity, R.layout.service_center_item, apps, itemResId, categoryMap);
        adapter = new HeaderWrapperAdapter<>(listAdapter);

        // footer view
        progressBar = new AnanProgressBar(activity);
        progressBar.setProgressVisible(false);
        progressBar.setTextRes(R.string.pull_up_more);
        progressBar.setBgColorRes(R.color.act_bg);
        progressBar.setVisibility(View.GONE);
        // The footer starts hidden; a successful load makes it visible with either the "more" or
        // the "no more" text.
        adapter.footerViews.put(adapter.footerViews.size() + 200000, progressBar);

        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnScrollListener(new LoadMoreListener(this));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        // Clears forceRefresh before the first load, so that load scrolls to the top and leaves
        // the spinner alone.
        setupLoadingView();
        viewCreated = true;
        // The first load passes false, so an offline start sets the loading state without a toast.
        loadApps(false);
        return rootView;
    }

    /**
     * Reload.
     */
    public final void reload() {
        // Does not touch forceRefresh; callers that want refresh behaviour set the flag first.
        loadApps(false);
    }

    /**
     * Force reload after disable.
     */
    public final void forceReloadAfterDisable() {
        forceRefresh = true;
        loadApps(false);
    }

    /**
     * Load apps.
     *
     * @param showError the show error
     */
    public final void loadApps(final boolean showError) {
        // When offline, the request is skipped entirely. forceRefresh is not cleared on this path,
        // so it stays set for the next load.
        if (!WhistleUtils.isNetworkAvailable(activity)) {
            activity.setLoadingViewState(2);
            if (showError) {
                MessageToast.showResId(activity, R.string.network_Unavailable);
            }
            if (forceRefresh) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        mParentFragment.onListLoading();

        // dataLoaded stays false until a successful response with a non-null list sets it.
        dataLoaded = false;
        activity.setLoadingViewState(1);

        // Requests offset 0 every time, so every successful response replaces the whole list.
        requestApps(0, new ResponseCallback() {
            @Override
            public final void onResponse(HttpResponse2 response) {
                DataObject dataObject = (DataObject) response.data;
                if (!dataObject.isOk()) {
                    if (forceRefresh) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Network availability is checked again at response time, because connectivity
                    // may have changed during the request.
                    if (forceRefresh && !WhistleUtils.isNetworkAvailable((Context) activity)) {
                        MessageToast.createWithResId(activity, R.string.network_Unavailable, 0).show();
                    }
                    //表示有网络，但发生了其它异常 才提示
                    if (WhistleUtils.isNetworkAvailable((Context) activity)) {
                        if (dataObject.getStatus() == 408) {
                            // 请求超时
                            activity.setLoadingViewState(2);
                        } else {
                            MessageToast.showText(dataObject.getMsg());
                            activity.dismissLoadingView();
                        }
                    }

                } else {
                    final GetAllSchoolAppResultBean data = (GetAllSchoolAppResultBean) dataObject.getData();
                    totalCount = data.getTotal();
                    // 列表为空时显示重试状态
                    final List<AppBean> list = data.getList_data();
                    // A null list leaves apps untouched and dataLoaded false, and does not clear
                    // forceRefresh. An empty non-null list continues below and ends in
                    // setLoadingState(0).
                    if (list == null) {
                        activity.setLoadingViewState(2);
                        if (forceRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                        return;
                    }
                    // loadedCount restarts at the first page's size; LoadMoreCallback adds each
                    // later page to it.
                    loadedCount = list.size();
                    // The list is cleared and refilled in place, because the adapter holds this
                    // same list object.
                    apps.clear();
                    apps.addAll(list);
                    adapter.notifyDataSetChanged();

                    dataLoaded = true;

                    // For example, with 45 in total and a first page of 20, hasMore becomes true
                    // and the footer shows "pull up more".
                    if (apps.size() < totalCount) {
                        hasMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setTextRes(R.string.pull_up_more);
                    } else {
                        hasMore = false;
                        progressBar.setTextRes(R.string.no_more);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Forced refreshes keep the current scroll position; all other loads jump back
                    // to the first row.
                    if (!forceRefresh) {
                        layoutManager.scrollToPosition(0);
                    }

                    if (list.size() <= 0) {
                        setLoadingState(0);
                    } else {
                        hideLoading();
                    }

                    activity.dismissLoadingView();
                    if (forceRefresh) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Cleared only on this success path.
                    forceRefresh = false;

                    // Saving runs later on the main handler and covers only this response's list.
                    // Inside run, the loop variable shadows the fragment's app field.
                    app.getMainHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            for (AppBean app : list) {
                                WhistleUtils.saveApp(app);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Request apps.
     *
     * @param startIndex the start index
     * @param callback   the callback
     */
    protected final void requestApps(int startIndex, ResponseCallback callback) {
        ApiClient apiClient = ApiClient.getInstance(activity);
        HashMap<String, String> params = new HashMap<>();
        // Pages are 20 items long. type and category are read from the fields when the request is
        // made, so changes to them affect the next request.
        params.put("offset", String.valueOf(startIndex));
        params.put("limit", "20");
        params.put("list_type", "opening");
        params.put("type", sortType);
        params.put("category", category);
        Type type = new GetAllSchoolAppResultTypeToken(apiClient).getType();
        // Sends a GET with these parameters. The response is parsed with the
        // GetAllSchoolAppResultTypeToken type and delivered to callback.
        HttpExecutor.execute(new HttpResponse2(400001, "m=app&a=opening", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    protected final void setupLoadingView() {
        // Resets the flag so that a leftover value cannot affect the first load.
        forceRefresh = false;

        // A click and a retry on the loading view behave the same: each triggers a forced load
        // that shows a toast when offline.
        activity.setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public final void onClick(View view) {
                forceRefresh = true;
                loadApps(true);
            }

            @Override
            public final void onRetry() {
                forceRefresh = true;
                loadApps(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        if (appManager != null) {
            appManager.removeListener(collectionListener);
        }
        BroadcastUtils.unregister(appChangeReceiver);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
