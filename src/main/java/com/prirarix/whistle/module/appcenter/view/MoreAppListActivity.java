/*
 * Shows the user's apps in a four-column grid built from recently used apps, favorites and the
 * school's app categories, and keeps the grid current. loadApps chains three requests. It posts
 * the locally stored recent app ids and saves the ids the server returns. It then loads favorites
 * into allAppData, then loads categories into it. refreshAppList rebuilds appList from allAppData
 * through MyAppMangeHelper and switches between the empty state and the list. Broadcasts and
 * NativeAppManager change callbacks re-run loadApps or refreshAppList, and onDestroy disposes
 * pending requests and unregisters both sources.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.util.ResourceUtils;
import com.prirarix.baselib.widget.ActionSheetDialog;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CategoryAppBean;
import com.prirarix.whistle.common.entity.GetAllAppResultBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.AppAuthRequest;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.listener.AppStateAdapter;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;
import com.prirarix.whistle.module.appcenter.utils.AppListAdapter;
import com.prirarix.whistle.module.appcenter.utils.MyAppMangeHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class MoreAppListActivity extends SwipeBackActivity {
    private final String tag = MoreAppListActivity.class.getSimpleName();
    /**
     * Backing list shared by the adapter, the span lookup and the click handlers; refreshAppList
     * clears and refills this same instance instead of replacing it, so all three keep seeing the
     * current rows.
     */
    List<AppBean> appList = new ArrayList<>();
    AppListAdapter adapter;
    private View manageView;
    /**
     * Collects server results across one loadApps run: the favorites step sets collection_list and
     * the category step sets category_list. It is also handed to the manage screen as a
     * Serializable extra.
     */
    private GetAllAppResultBean allAppData = new GetAllAppResultBean();
    /**
     * A recent-use change only re-renders from the data already in allAppData, without a request.
     * A disable broadcast first removes the app described by the data extra from the recent list,
     * then reloads. A service-manager edit reloads directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_recent_use_app_sp_changed".equals(intent.getAction())) {
                if (allAppData != null) {
                    refreshAppList(MoreAppListActivity.this);
                }
            } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                String appInfoStr = intent.getStringExtra("data");
                // A missing or empty data extra skips both the removal and the reload.
                if (!TextUtils.isEmpty(appInfoStr)) {
                    MyAppMangeHelper.removeRecentUsedApp(appInfoStr);
                    loadApps();
                }
            } else if ("com.prirarix.whistle.action_receive_service_manager_edit".equals(intent.getAction())) {
                loadApps();
            }
        }
    };
    private NativeAppManager appManager;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Any change reported by NativeAppManager triggers a full reload through the request chain,
     * not just a re-render.
     */
    private AppStateAdapter appChangeListener = new AppStateAdapter() {
        @Override
        public void onChanged() {
            loadApps();
        }
    };

    /** Rebuilds the displayed list and shows the empty state when no app is available. */
    static void refreshAppList(MoreAppListActivity activity) {
        // The helper is given allAppData before buildServiceList is read. appList is cleared and
        // refilled in place because the adapter and the span lookup hold this same list object.
        MyAppMangeHelper.initServiceData(activity.allAppData);
        activity.appList.clear();
        activity.appList.addAll(MyAppMangeHelper.buildServiceList());

        List<CategoryAppBean> categoryList = activity.allAppData.getCategory_list();
        List<AppBean> recentList = activity.allAppData.getCollection_list().getCollection().getList_data();
        List<AppBean> pinnedList = activity.allAppData.getCollection_list().getCollection().getMain_data();
        // The empty state is used only when categories, list_data and main_data are all empty. For
        // example, one pinned app with no categories still enables manage and hides the loading
        // view.
        boolean isAllEmpty = CollectionUtils.isEmpty(categoryList) && CollectionUtils.isEmpty(recentList) && CollectionUtils.isEmpty(pinnedList);

        if (isAllEmpty) {
            activity.manageView.setEnabled(false);
            activity.actLoadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
            // The empty icon and text are set before the state change so the empty view shows them
            // when it appears.
            activity.actLoadingView.setEmptyText(activity.getResources().getString(R.string.wording_empty_all_app));
            activity.setLoadingViewState(0);
        } else {
            activity.manageView.setEnabled(true);
            activity.dismissLoadingView();
        }

        // Guards calls made while no adapter exists; the list data is still updated either way.
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app_list_layout);
        setIphoneTitle(R.string.app_self);
        RecyclerView appListView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new AppListAdapter(this, appList);
        adapter.setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                // Only rows of view type 0 open the action sheet and consume the long press; any
                // other row type returns false so the press is not consumed.
                if (holder.getItemViewType() == 0) {
                    showAppMenu(MoreAppListActivity.this, adapter.getData().get(position));
                    return true;
                }
                return false;
            }

            @Override
            public void onItemClick(int position) {
                // Clicks on an empty list or on rows whose item type is not 0 are ignored. Among
                // app rows only type websso is opened here, and it is then marked as opened.
                if (!CollectionUtils.isEmpty(appList)) {
                    AppBean appBean = appList.get(position);
                    if (appBean.getItemType() != 0) {
                        return;
                    }
                    if ("websso".equals(appBean.getType())) {
                        AppClickListener.openApp(MoreAppListActivity.this, appBean);
                        AppClickListener.markOpened(appBean);
                    }
                }
            }
        });
        appListView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Header-like rows span the whole grid width, apps take one cell
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item types 1, 2, 3 and 6 return 4, the full span count given to the
                // GridLayoutManager. For example, a type 2 row fills a whole line, while type 0
                // apps sit four to a line.
                switch (appList.get(position).getItemType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        appListView.setLayoutManager(gridLayoutManager);

        // Registers the three actions handled by receiver; onDestroy unregisters it.
        BroadcastUtils.register(receiver,
                "com.prirarix.whistle.action_recent_use_app_sp_changed", "com.prirarix.whistle.action_receive_app_disable", "com.prirarix.whistle.action_receive_service_manager_edit");

        appManager = application.nativeAppManager;
        // This is paired with removeListener in onDestroy, so the manager stops calling
        // loadApps on a destroyed screen.
        appManager.addListener(appChangeListener);
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                // Retry reloads only when the network check passes.
                if (WhistleUtils.checkNetwork(MoreAppListActivity.this, true)) {
                    loadApps();
                }
            }

            @Override
            public void onClick(View v) {

            }
        });
        // First load; the manage button stays disabled until refreshAppList finds data.
        loadApps();
    }

    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // Builds a horizontal pair of title-bar actions, search then manage. The pair is wrapped
        // and centred vertically inside the title bar's RelativeLayout.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        View searchView = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_main_search, 14);
        int padding = DensityUtils.dp2px(context, 16.0F);
        // The right padding is half the others, 8dp against 16dp, which pulls the search icon
        // closer to the manage text.
        searchView.setPadding(padding, padding, padding / 2, padding);
        // Clicks go through ContinuousClickListener with 333, the same value each click handler in
        // this class uses.
        searchView.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View v) {
                startActivity(new Intent(MoreAppListActivity.this, SearchAppActivity.class));
            }
        });

        // Opens the manage screen with allAppData under all_app_data, holding whatever the latest
        // loadApps run has filled in.
        manageView = IphoneTitleBar.createTextView(this, getResources().getString(R.string.manage), new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View v) {
                Intent i = new Intent(MoreAppListActivity.this, MyAppManageActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("all_app_data", allAppData);
                i.putExtras(b);
                startActivity(i);
            }
        });
        // Starts disabled; refreshAppList enables it once any category, list_data or main_data
        // entry exists.
        manageView.setEnabled(false);
        layout.addView(searchView);
        layout.addView(manageView);
        return layout;
    }

    @SuppressLint("CheckResult")
    void loadApps() {
        // State 1 is set first and is replaced by state 4 right away when no network is available,
        // so no request is made.
        actLoadingView.setState(1);
        if (!WhistleUtils.isNetworkAvailable(this)) {
            actLoadingView.setState(4);
        } else {
            // This local appList shadows the field: it holds the stored recent apps, not the
            // displayed rows.
            List<AppBean> appList = MyAppMangeHelper.getRecentUsedApps();

            // Only app ids are sent, serialized as a JSON array. For example, two stored recent
            // apps give a two-element array, and none give an empty array.
            List<String> appIds = new ArrayList<>();
            if (!CollectionUtils.isEmpty(appList)) {
                for (AppBean appBean : appList) {
                    LogUtils.info(tag, "get app id : " + appBean.getApp_id() + "   --app name:   " + appBean.getApp_name());
                    appIds.add(appBean.getApp_id());
                }
            }
            String recentListJson = JsonUtils.toJson(appIds);
            // Sync the recently used apps, then load the favorites and finally the school's app categories
            disposables.add(Observable.create(new AppAuthRequest(recentListJson)).flatMap(new Function<DataObject, Observable<DataObject<GetAllFavoriteResultBean>>>() {
                @Override
                public Observable<DataObject<GetAllFavoriteResultBean>> apply(DataObject dataObject) throws Exception {
                    // A failed recent-apps sync does not stop the chain: the stored ids are
                    // replaced only on success, and favorites are fetched either way.
                    if (dataObject.isOk()) {
                        MyAppMangeHelper.saveRecentUsedApps((List<String>) dataObject.getData());
                    }
                    return ApiWrapper.getFavoriteList(false);
                }
            }).flatMap(new Function<DataObject, Observable<DataObject<GetAllSchoolAppResultBean>>>() {
                @Override
                public Observable<DataObject<GetAllSchoolAppResultBean>> apply(DataObject dataObject) throws Exception {
                    // If favorites fail, the step returns an empty Observable, so the category
                    // request and the subscriber never run. Status 404 sets state 4, and any other
                    // failure shows the server message and dismisses the loading view.
                    if (dataObject.isOk()) {
                        allAppData.setCollection_list((GetAllFavoriteResultBean) dataObject.getData());
                        return ApiWrapper.getSchoolApps();
                    } else {
                        if (dataObject.getStatus() == 404) {
                            setLoadingViewState(4);
                        } else {
                            showToast(dataObject.getMsg());
                            dismissLoadingView();
                        }
                        return Observable.empty();
                    }
                }
            }).subscribe(new Consumer<DataObject<GetAllSchoolAppResultBean>>() {
                @Override
                public void accept(DataObject<GetAllSchoolAppResultBean> dataObject) throws Exception {
                    if (dataObject.isOk()) {
                        // Only category_list is set here. collection_list was set by the previous
                        // step, so refreshAppList renders both results from the same run.
                        allAppData.setCategory_list(dataObject.getData().getCategory_list());
                        refreshAppList(MoreAppListActivity.this);
                    } else {
                        // The subscriber treats a failed category request the same way the
                        // favorites step does: 404 sets state 4, anything else shows a toast and
                        // dismisses loading.
                        if (dataObject.getStatus() == 404) {
                            setLoadingViewState(4);
                        } else {
                            showToast(dataObject.getMsg());
                            dismissLoadingView();
                        }
                    }
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending request callbacks from reaching this activity after
        // destroy. The broadcast and manager listeners are released next.
        disposables.dispose();
        BroadcastUtils.unregister(receiver);
        appManager.removeListener(appChangeListener);
        // Sends the home-page update action each time this activity is destroyed.
        BroadcastUtils.sendBroadcast("com.prirarix.action_update_home_page_new_flag");
    }

    /**
     * Builds a two-entry action sheet for one app. Entry i of itemList is handled by listener i,
     * so the two lists must stay in the same order.
     */
    static void showAppMenu(MoreAppListActivity activity, AppBean app) {
        List<String> itemList = new ArrayList<>();
        itemList.add(ResourceUtils.getString(R.string.show_app_detail));
        itemList.add(ResourceUtils.getString(R.string.enter_app));

        List<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View v) {
                // Opens the detail page with the app's id, name and new-app flag as extras.
                Intent intent = new Intent(activity, AppDetailActivity.class);
                intent.putExtra("app_id", app.getApp_id());
                intent.putExtra("app_name", app.getApp_name());
                intent.putExtra("app_is_new", app.isNewApp());
                activity.startActivity(intent);
            }
        });
        // The enter entry is handled by an AppClickListener bound to this app.
        listeners.add(new AppClickListener(activity, app));
        ActionSheetDialog dialog = new ActionSheetDialog(activity, "", itemList, listeners);
        dialog.show();
    }
}
