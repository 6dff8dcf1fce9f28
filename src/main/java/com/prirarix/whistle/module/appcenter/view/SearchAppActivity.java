/*
 * Searches school apps by name and lists the matches with their icon, highlighted name, rating,
 * category, popularity and an add/added toggle. A pause in typing or the Enter key calls search,
 * which sends the query through ApiClient, turns each returned AppBean into a row map keyed by
 * itemKeys and refreshes AppListAdapter. The row list resultData is shared: the search callback,
 * the broadcast receiver (popularity changes and disabled apps) and the NativeAppManager
 * collection listener all change it, finding rows by their "app_id" entry. loadingView shows the
 * loading, empty and retry states, and retry reruns the last searchText.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.listener.AppItemClickListener;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 根据APP名字搜索APP
 */
public class SearchAppActivity extends IphoneTitleBarActivity {

    private View rootView;
    AnanEditText searchEditText;
    View clearButton;
    private View cancelButton;

    private WhistleLoadingView loadingView;
    private ListView resultListView;

    /**
     * The adapter gets one row layout, so every result row uses this layout.
     */
    private int[] layoutIds = {R.layout.app_center_search_item};
    /**
     * Parallel to viewIds by index: each key names the row-map entry bound to the view at the same
     * position, so both arrays must keep the same order and length.
     */
    String[] itemKeys = {"app_icon", "app_name", "app_describe", "item_click",
            "isCollection", "collectionClick", "app_new_tip", "app_rating", "app_disc",
            "app_category", "app_top"};
    /**
     * isCollection and collectionClick both target app_add_icon, so that one view gets the added
     * state and the toggle listener.
     */
    private int[] viewIds = {R.id.app_icon, R.id.app_name, R.id.app_describe, R.id.container,
            R.id.app_add_icon, R.id.app_add_icon, R.id.app_new_tip_bg, R.id.service_rating, R.id
            .tv_service_disc, R.id.app_category, R.id.app_top};


    AppListAdapter adapter;
    /**
     * Row maps handed to the adapter; it is cleared and refilled in place, so the adapter keeps
     * the same list instance.
     */
    private List<Map<String, Object>> resultData = new ArrayList<>();
    /**
     * Last query sent; compared in onTimeout to skip repeats and reused by retrySearch.
     */
    protected String searchText;
    /**
     * Query with any //TEST or //DEV prefix removed; used only to highlight names.
     */
    private String keyword;

    private NativeAppManager appManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before registerAppListener, which calls appManager.addListener.
        appManager = application.nativeAppManager;
        registerAppListener();

        hideIphoneTitleBar();
        rootView = LayoutInflater.from(this).inflate(R.layout.fragment_app_search, null);
        setContentView(rootView);
        searchEditText = rootView.findViewById(R.id.item_search_et);
        clearButton = rootView.findViewById(R.id.item_search_clean_btn);
        cancelButton = rootView.findViewById(R.id.btn_search_cancel);
        loadingView = rootView.findViewById(R.id.fm_search_loading);
        resultListView = rootView.findViewById(R.id.fm_search_lv_result);
        // Both maps are keyed by the single layout id, tying that layout to its keys and view ids.
        Map<Integer, String[]> itemIdsStringArrayMap = new HashMap<>();
        Map<Integer, int[]> viewsIdsIntegerArrayMap = new HashMap<>();
        itemIdsStringArrayMap.put(layoutIds[0], itemKeys);
        viewsIdsIntegerArrayMap.put(layoutIds[0], viewIds);
        adapter = new AppListAdapter(this, resultData, layoutIds, itemIdsStringArrayMap, viewsIdsIntegerArrayMap,
                ImageLoaderUtils.defaultOptions);

        // Custom binding for views whose values are not plain text or images; returns true only
        // when the value had the type expected for that view id.
        adapter.itemBinder = new AppListAdapter.ItemBinder() {
            @Override
            public boolean bind(View view, Object data, Object viewType) {
                boolean handled = false;
                switch (view.getId()) {
                    // Added state selects the view and switches its label between the added and
                    // add strings.
                    case R.id.app_add_icon:
                        if (data instanceof Boolean) {
                            view.setSelected((Boolean) data);
                            ((TextView) view).setText((Boolean) data ? getString(R.string
                                    .core_app_added) : getString(R.string.core_app_add));
                            handled = true;
                        }
                        break;
                    case R.id.add_subscription:
                        if (data instanceof Boolean) {
                            view.setSelected((Boolean) data);
                            handled = true;
                        } else if (data instanceof Integer) {
                            // The integer 2 hides the view; any other integer shows it.
                            view.setVisibility((Integer) data == 2 ? View.GONE : View.VISIBLE);
                            handled = true;
                        }
                        break;
                    // Boolean flag shows or hides the new-app marker.
                    case R.id.app_new_tip_bg:
                    case R.id.sub_app_new_tip_bg:
                        if (data instanceof Boolean) {
                            view.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
                            handled = true;
                        }
                        break;
                    // A Float from the row map sets the star rating; with no break, control falls
                    // into default, which only breaks.
                    case R.id.service_rating:
                        if (data instanceof Float) {
                            ((RatingBar) view).setRating((float) data);
                            handled = true;
                        }
                    default:
                        break;
                }
                return handled;
            }
        };

        resultListView.setAdapter(adapter);
        // Receives popularity changes and app-disabled notices so visible rows stay current;
        // unregistered in onDestroy.
        BroadcastUtils.register(receiver, "com.prirarix.whistle.action_service_hot_changed",
                "com.prirarix.whistle.action_receive_app_disable");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        cancelButton.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String keyword = searchEditText.getText().toString();
                // Clear button shows only while the field holds text.
                clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
            }
        });

        searchEditText.setTimeoutListener(new AnanEditText.TimeoutListener() {

            @Override
            public void onTimeout(String text) {

                // Whitespace-only text is ignored, and a query equal to searchText is not sent
                // again.
                if (!TextUtils.isEmpty(text.trim())) {
                    if (!text.trim().equals(searchText)) {
                        searchText = text.trim();
                        search(text.trim());
                    }
                }
            }

            @Override
            public void onTextEmpty() {

                // Emptying the field drops the results and resets searchText.
                clearSearch();
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是回车的事件，则搜索
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter runs the search even when the text equals searchText, because
                    // clearSearch resets searchText to "" first.
                    String keyword = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        MessageToast.createWithResId(SearchAppActivity.this, R.string.search_string_cannot_be_empty, Toast
                                .LENGTH_SHORT).show();
                    } else {
                        clearSearch();
                        searchText = keyword;
                        search(keyword);
                        WhistleUtils.hideSoftInput((Context) SearchAppActivity.this);
                    }
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        });

        loadingView.listener = new WhistleLoadingView.ActionListener() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void onRetry() {

                // Retry from the loading view reruns the last searchText.
                retrySearch();
            }
        };
        setHideIMEWithoutEt(true);
    }

    /**
     * Shows loading, sends the query, and on success rebuilds resultData and appBeans from the
     * returned list.
     */
    protected final void search(final String keyword) {
        loadingView.setState(1);
        this.keyword = keyword;
        // 去掉测试和开发环境的前缀，用于高亮关键字
        Locale locale = Locale.getDefault();
        // Prefix check uses the default locale for upper-casing and needs text after the prefix;
        // for example "//testmail" highlights "mail", while "//TEST" alone is left whole.
        if (keyword.length() > "//TEST".length() && keyword.toUpperCase(locale).startsWith("//TEST")) {
            this.keyword = keyword.substring("//TEST".length());
        } else if (keyword.length() > "//DEV".length() && keyword.toUpperCase(locale).startsWith("//DEV")) {
            this.keyword = keyword.substring("//DEV".length());
        }

        // The raw keyword, prefix included, is what the server receives; the stripped form is used
        // only for highlighting.
        ApiClient.getInstance().searchSchoolApp(keyword, "opening", new HttpCallback(loadingView) {

            @Override
            public void onSuccess(HttpResponse2 result) {

                GetAllSchoolAppResultBean data = (GetAllSchoolAppResultBean) ((DataObject) result.data).getData();
                // Null data, null list or an empty list all show the empty state and clear earlier
                // rows.
                if (data == null || data.getList_data() == null || data.getList_data().size() == 0) {
                    resultData.clear();
                    adapter.notifyDataSetChanged();
                    loadingView.setEmptyTextRes(R.string.search_results_empty);
                    loadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
                    loadingView.setState(0);
                    return;
                }
                loadingView.hide();
                resultData.clear();
                List<AppBean> list = data.getList_data();
                // Each AppBean becomes one row map, with entries for itemKeys 0 to 5 and 7 to 10
                // plus "app_id".
                for (final AppBean appBean : list) {
                    Map<String, Object> itemData = new HashMap<>();
                    itemData.put(itemKeys[0], appBean.getIcon());
                    itemData.put(itemKeys[1], AppDialogUtils.highlightKeyword(SearchAppActivity.this, appBean
                            .getApp_name(), SearchAppActivity.this.keyword));
                    itemData.put(itemKeys[2], appBean.getDescribe());
                    // Tapping the row container opens the app through AppClickListener.
                    itemData.put(itemKeys[3], new AppClickListener(SearchAppActivity.this, appBean));
                    itemData.put(itemKeys[4], appBean.isCollection());
                    // Each row gets its own listener that holds that row's AppBean and map, so a
                    // toggle updates only that row.
                    itemData.put(itemKeys[5], new AppItemClickListener(appBean, SearchAppActivity.this,
                            appManager) {

                        @Override
                        public void toggleCollection() {
                            super.toggleCollection();
                            // Reads the flag after super.toggleCollection so the row and the toast
                            // show the new state.
                            boolean isCollection = appBean.isCollection();
                            itemData.put(itemKeys[4], isCollection);
                            adapter.notifyDataSetChanged();

                            int hintId = appBean.isCollection() ? R.string.add_succeed : R.string.cancel_succeed;
                            MessageToast.createWithResId(context, hintId, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRequestFailed(DataObject<Object> v) {
                            super.onRequestFailed(v);
                            // Status 60082 opens the app permission dialog, whose button reruns
                            // the search; any other failure shows the server message.
                            if (v.getStatus() == 60082) {
                                AppDialogUtils.showAppPermissionDialog(context, appBean.getApp_id(), new ContinuousClickListener() {
                                    @Override
                                    public void onContinuousClick(View v) {

                                        retrySearch();
                                    }
                                });
                            } else {
                                MessageToast.createWithText(v.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Rounds the average score up to the nearest half star: 3.2 becomes 6.4, ceil
                    // gives 7, and 7 / 2.0 gives 3.5.
                    itemData.put(itemKeys[7], (float) (Math.ceil(appBean.getScore().getAverage() * 2) / 2.0));
                    itemData.put(itemKeys[8], context.getString(R.string.core_introduction) + ": " +
                            appBean.getDescribe());
                    // Categories missing from Constants.appCategoryNames get this fixed label.
                    String app_category = "其它";
                    if (Constants.appCategoryNames.containsKey(appBean.getCategory())) {
                        app_category = Constants.getAppCategoryName(context, appBean.getCategory());
                    }
                    itemData.put(itemKeys[9], app_category);
                    itemData.put(itemKeys[10], context.getString(R.string.popularity) + " " + appBean
                            .getAppPopularity());
                    // Row key used by the receiver and collection listener to find this app's row.
                    itemData.put("app_id", appBean.getApp_id());
                    resultData.add(itemData);
                }

                // Keeps the beans of the current result so collection changes can update their
                // flags too.
                appBeans.clear();
                appBeans.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 清除搜索条目
     */
    protected final void clearSearch() {

        // Hides any loading or empty state and resets searchText so the next timeout searches
        // again.
        loadingView.hide();
        searchText = "";
        resultData.clear();
        adapter.notifyDataSetChanged();
    }

    private List<AppBean> appBeans = new ArrayList<>();

    /**
     * Reruns the last query; called from the loading view's retry and the permission dialog.
     */
    public final void retrySearch() {

        search(searchText);
    }

    /**
     * Rows are found by a linear scan on "app_id"; broadcasts for apps not in the list are
     * ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.prirarix.whistle.action_service_hot_changed")) {
                // The popularity broadcast carries an AppBean in "data"; only the matched row's
                // popularity text is rebuilt.
                AppBean appBean = (AppBean) intent.getSerializableExtra("data");
                if (appBean != null) {
                    Map<String, Object> data = null;
                    for (Map<String, Object> map : resultData) {
                        if (((String) map.get("app_id")).equals(appBean.getApp_id())) {
                            data = map;
                            break;
                        }
                    }
                    if (data != null) {
                        data.put(itemKeys[10], SearchAppActivity.this.getString(R.string.popularity) + " " + appBean
                                .getAppPopularity());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                // The disable broadcast carries the app id string in "data"; the matched row is
                // removed.
                String appId = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(appId)) {
                    Map<String, Object> data = null;
                    for (Map<String, Object> map : resultData) {
                        if (((String) map.get("app_id")).equals(appId)) {
                            data = map;
                            break;
                        }
                    }
                    if (data != null) {
                        resultData.remove(data);
                        adapter.notifyDataSetChanged();
                        // When the last row is removed, the same empty state as an empty search
                        // result is shown.
                        if (CollectionUtils.isEmpty(resultData)) {
                            loadingView.setEmptyTextRes(R.string.search_results_empty);
                            loadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
                            loadingView.setState(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Adds collectionListener to the shared NativeAppManager; removeListener in
     * unregisterAppListener takes the same instance.
     */
    private void registerAppListener() {
        appManager.addListener(collectionListener);
    }

    private void unregisterAppListener() {
        appManager.removeListener(collectionListener);
    }

    /**
     * Only collect changes are handled; follow and uncollect callbacks are ignored.
     */
    private NativeAppManager.AppStatusListener collectionListener = new NativeAppManager.AppStatusListener() {

        @Override
        public void onFollowChanged(AppBean appBean, boolean follow) {

        }

        @Override
        public void onUncollectChanged(String appId, boolean uncollect) {

        }

        // Updates the row's added flag and refreshes the list, then sets the same flag on the
        // matching bean in appBeans; nothing changes if the app is not in the results.
        @Override
        public void onCollectChanged(String appId, boolean collect) {

            Map<String, Object> data = null;
            for (Map<String, Object> map : resultData) {
                if (((String) map.get("app_id")).equals(appId)) {
                    data = map;
                    break;
                }
            }
            if (data != null) {
                data.put(itemKeys[4], collect);
                adapter.notifyDataSetChanged();
                for (AppBean appBean : appBeans) {
                    if (appBean.getApp_id().equals(appId)) {
                        appBean.setIscollection(collect);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {

        super.onPause();
        registerAppListener();
    }

    @Override
    public void onResume() {

        super.onResume();
        unregisterAppListener();
    }

    /**
     * Removes the collection listener and the broadcast receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterAppListener();
        BroadcastUtils.unregister(receiver);
    }

    private final String testPrefix = "//TEST";
    private final String devPrefix = "//DEV";
}
