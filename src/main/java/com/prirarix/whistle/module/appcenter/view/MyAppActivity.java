/*
 * Shows the user's collected apps in a four-column grid under a short header note, with a dot on
 * apps flagged as new. onCreate first fills serviceList from a per-user JSON cache in the
 * local_app_infos preferences, so cached items can show before the request returns. loadMyApps
 * then fetches the collection, replaces serviceList in place, refreshes the wrapped adapter and
 * writes the list back under the same key. Reloads come from a service-manager edit broadcast and
 * from NativeAppManager collect changes; the latter are debounced through a main-thread Handler.
 * The manage button passes serviceList on and is enabled only while the list has items.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.manager.LocalAppInfoManager;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderWrapperAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAppActivity extends SwipeBackActivity {
    private final String cacheKey = "service_cache_list";
    private View serviceCenterLink;
    private RecyclerView appRecyclerView = null;
    /**
     * The same list instance is given to the adapter, so loadMyApps changes it with clear and
     * addAll instead of assigning a new list.
     */
    private List<AppBean> serviceList;
    private SimpleRecyclerAdapter adapter = null;
    private HeaderWrapperAdapter adapterWrapper = null;
    private NativeAppManager appManager = null;
    /**
     * Only collect changes with a non-null app id schedule a reload; follow and uncollect events
     * are ignored.
     */
    private NativeAppManager.AppStatusListener appManagerListener = new NativeAppManager.AppStatusListener() {
        @Override
        public void onCollectChanged(String appId, boolean isNew) {
            if (appId != null) {
                // Coalesce bursts of changes into a single reload
                if (handler.hasMessages(1000)) {
                    handler.removeMessages(1000);
                }
                // Each event drops any pending message 1000 and schedules a new one 1000 ms later.
                // For example, three collect changes 300 ms apart give a single reload 1000 ms
                // after the last one.
                Message message = Message.obtain();
                message.what = 1000;
                handler.sendMessageDelayed(message, 1000L);
            }
        }

        @Override
        public void onFollowChanged(AppBean appBean, boolean isNew) {

        }

        @Override
        public void onUncollectChanged(String appId, boolean isNew) {

        }
    };
    private LocalAppInfoManager localAppInfoManager = null;

    private View manageButton;

    /**
     * Bound to the main looper, so the delayed loadMyApps runs on the UI thread where it touches
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1000) {
                loadMyApps(true);
            }
        }
    };

    /**
     * Only the service-manager edit action is handled, and it reloads with isActive false.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_receive_service_manager_edit".equals(intent.getAction())) {
                loadMyApps(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_layout);
        setIphoneTitle("我的应用");
        BroadcastUtils.register(receiver, "com.prirarix.whistle.action_receive_service_manager_edit");
        serviceCenterLink = findViewById(R.id.tv_service_center_link);
        serviceCenterLink.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(MyAppActivity.this, AppCenterActivity.class));
                StatisticsUtils.onEvent(MyAppActivity.this, "088", StatisticsUtils.getEventExtra());
            }
        });

        appRecyclerView = ((RecyclerView) findViewById(R.id.gv_app_added));
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        localAppInfoManager = new LocalAppInfoManager(this);

        try {
            // Read the cached list of the current user
            LocalAppInfoManager manager = this.localAppInfoManager;
            String userId = application.getMyUid();
            List<AppBean> list = new ArrayList<>();
            // The key is the user id followed by _service_cache_list, in the private
            // local_app_infos file. For example, user 42 reads 42_service_cache_list. A missing
            // entry gives an empty string, which leaves the list empty.
            String cachedJson = manager.context.getSharedPreferences("local_app_infos", 0).getString(userId + "_service_cache_list", "");
            LogUtils.info("LocalAppInfoManager", "readList = " + cachedJson);
            if (!TextUtils.isEmpty(cachedJson)) {
                // The TypeToken keeps the AppBean element type for Gson, which parses the JSON
                // array into a typed list.
                Type type = new TypeToken<List<AppBean>>() {}.getType();
                list = WhistleUtils.gson.fromJson(cachedJson, type);
            }
            serviceList = list;
            manageButton.setEnabled(!CollectionUtils.isEmpty(serviceList));
        } catch (Exception e) {
            e.printStackTrace();
            serviceList = new ArrayList<>();
        }
        // Retry passes true to loadMyApps, while the first load and the broadcast pass false.
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                loadMyApps(true);
            }

            @Override
            public void onClick(View v) {

            }
        });
        appManager = application.nativeAppManager;
        appManager.addListener(appManagerListener);
        // Each bound item gets its name, icon, a click handler and the new-app dot, which is shown
        // only when isNewApp is true.
        adapter = new SimpleRecyclerAdapter<AppBean>(this, R.layout.item_my_service, serviceList) {
            @Override
            protected void convert(final DragViewHolder holder, final AppBean appBean, final int position) {
                holder.setText(R.id.name, appBean.getApp_name());
                holder.loadImage(R.id.head, appBean.getIcon());
                // Opening the app also hides the dot on that item at once, without waiting for a
                // reload.
                holder.itemView.setOnClickListener(new AppClickListener(MyAppActivity.this, appBean) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        holder.setVisible(R.id.iv_item_my_service_dot, false);
                    }
                });
                if (appBean.isNewApp()) {
                    holder.setVisible(R.id.iv_item_my_service_dot, true);
                } else {
                    holder.setVisible(R.id.iv_item_my_service_dot, false);
                }
            }
        };
        // The wrapper puts a header row before the apps. loadMyApps notifies the wrapper rather
        // than the inner adapter.
        adapterWrapper = new HeaderWrapperAdapter<>(adapter);
        // The header is a gray 12dp note on white, with 16dp side padding, 12dp top padding and no
        // font padding.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int padding = DensityUtils.dp2px(this, 16.0F);
        int topPadding = DensityUtils.dp2px(this, 12.0F);
        textView.setPadding(padding, topPadding, padding, 0);
        textView.setTextColor(Color.GRAY);
        textView.setBackgroundColor(Color.WHITE);
        textView.setIncludeFontPadding(false);
        textView.setText("首页默认显示前11个");
        adapterWrapper.addHeaderView(textView);
        appRecyclerView.setAdapter(adapterWrapper);

        loadMyApps(false);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // The button built here is also read by onCreate and loadMyApps, which toggle its enabled
        // state.
        manageButton = generateTextRightView(getString(R.string.manage));
        manageButton.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(MyAppActivity.this, AppManageActivity.class);
                Bundle bundle = new Bundle();
                // The list is put in a Bundle, and that Bundle is stored under list_service_bundle
                // rather than as a direct extra.
                bundle.putSerializable("service_list", (Serializable) serviceList);
                intent.putExtra("list_service_bundle", bundle);
                startActivity(intent);
                StatisticsUtils.onEvent(MyAppActivity.this, "087", StatisticsUtils.getEventExtra());
            }
        });
        manageButton.setEnabled(!CollectionUtils.isEmpty(serviceList));
        return manageButton;
    }

    void loadMyApps(boolean isActive) {
        // Without network, any cached list stays on screen; state 4 is shown only when serviceList
        // is empty.
        if (!WhistleUtils.checkNetwork(this, isActive)) {
            if (CollectionUtils.isEmpty(serviceList)) {
                setLoadingViewState(4);
            }
            return;
        }
        setLoadingViewState(1);
        ApiClient.getInstance().getCollectionList(10000, new HttpCallback<DataObject<GetAllFavoriteResultBean>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<GetAllFavoriteResultBean>> response2) {
                DataObject<GetAllFavoriteResultBean> response = response2.data;
                if (response.isOk()) {
                    // Only list_data of the collection is used. An empty result finishes the
                    // activity instead of showing an empty grid.
                    List<AppBean> data = new ArrayList<>();
                    data.addAll(response.getData().getCollection().getList_data());
                    if (CollectionUtils.isEmpty(data)) {
                        finish();
                        return;
                    }
                    serviceList.clear();
                    serviceList.addAll(data);
                    adapterWrapper.notifyDataSetChanged();
                    manageButton.setEnabled(!CollectionUtils.isEmpty(serviceList));
                    // Cache the list for the current user
                    LocalAppInfoManager manager = localAppInfoManager;
                    String userId = application.getMyUid();
                    List<AppBean> cachedList = serviceList;
                    if (cachedList != null) {
                        // Writes to the same file and key that onCreate reads. commit writes
                        // synchronously, so the cache is on disk before this callback returns.
                        SharedPreferences.Editor editor = manager.context.getSharedPreferences("local_app_infos", 0).edit();
                        new JSONObject();
                        String json = WhistleUtils.gson.toJson(cachedList);
                        editor.putString(userId + "_service_cache_list", json);
                        editor.commit();
                    }
                }
                // The base handling runs for both ok and failed responses, after the list handling
                // above.
                super.onSuccess(response2);
            }

            @Override
            public void onFailure(HttpResponse2<DataObject<GetAllFavoriteResultBean>> response2) {
                // Shows the server message from the failed response before the base failure
                // handling.
                MessageToast.showText(response2.data.getMsg());
                super.onFailure(response2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener and any pending message 1000 stops a debounced reload from running
        // after the activity is destroyed.
        appManager.removeListener(appManagerListener);
        BroadcastUtils.unregister(receiver);
        handler.removeMessages(1000);
    }
}
