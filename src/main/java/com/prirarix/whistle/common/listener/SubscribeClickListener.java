/*
 * Toggles an app's subscription from either a subscription list item or the app detail screen.
 * Each constructor records where it came from: the list form keeps the ListView and adapter, the
 * detail form keeps the detail view. A click checks the network, then shows the TitleBarActivity
 * loading view. It asks NativeAppManager.setFollowApp for the opposite of the current state. The
 * reply flips AppBean, the icon and statusMap under keys[4], or shows an origin-specific
 * permission dialog for status 60082, and always hides the loading view at the end.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.SubscriptionAdapter;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;
import com.prirarix.whistle.module.appcenter.view.SubscriptionManageActivity;

import java.util.Map;

/**
 * <P>订阅/取消订阅按钮监听.
 */
public final class SubscribeClickListener extends ContinuousClickListener{

    /**
     * Cast to TitleBarActivity on every click, and to SubscriptionManageActivity or
     * AppDetailActivity in the permission-dialog actions, so it must be the matching activity.
     */
    Context context;
    /**
     * 订阅列表界面的ListView.
     */
    FanrRefreshListView listView;
    /**
     * 订阅列表的数据适配器.
     */
    SubscriptionAdapter adapter;
    /**
     * 订阅详情.
     */
    private AppBean app;
    /**
     * 网络请求管理类.
     */
    private NativeAppManager appManager;
    /**
     * "订阅"按钮对应的图片.
     */
    private ImageView subscribeIcon;
    /**
     * 点击来源标记.
     */
    private boolean iconBound = false; // 是否来自详情Activity（此时不绑定点击的图片）
    private boolean fromDetail = false; // 是否从详情界面
    private boolean fromListView = false; // 是否从列表item的订阅图片
    /**
     * Updated under keys[4] only when both the map and keys are non-null, so keys then needs at
     * least five entries.
     */
    private Map<String, Object> statusMap;
    private String[] keys;
    /**
     * 应用详情界面.
     */
    com.prirarix.whistle.module.appcenter.view.AppDetailView detailView;
    
    /**
     * List-item form: sets fromListView, so status 60082 reloads the subscription list.
     */
    public SubscribeClickListener(Context context, AppBean app,
            NativeAppManager appManager, FanrRefreshListView listView,
            Map<String, Object> statusMap, String[] keys, SubscriptionAdapter adapter) {
        super();
        this.context = context;
        this.app = app;
        this.appManager = appManager;
        this.listView = listView;
        this.adapter = adapter;
        this.statusMap = statusMap;
        this.keys = keys;
        fromListView = true;
    }
    
    /**
     * Detail-screen form: sets fromDetail, so status 60082 is reported to detailView.
     */
    public SubscribeClickListener(Context context, AppBean app,
            NativeAppManager appManager, com.prirarix.whistle.module.appcenter.view.AppDetailView detailView,
            Map<String, Object> statusMap, String[] keys) {
        super();
        this.context = context;
        this.app = app;
        this.appManager = appManager;
        this.detailView = detailView;
        this.fromDetail = true;
        this.statusMap = statusMap;
        this.keys = keys;
    }

    @Override
    public void onContinuousClick(View v) {
        // Returning before the loading view is shown means nothing has to be dismissed on this
        // path.
        if (!WhistleUtils.isNetworkAvailable(context)) {
            MessageToast.createWithText(context.getString(R.string.network_Unavailable), 0).show();
            return;
        }
        ((TitleBarActivity) context).setLoadingViewState(1);
        // The clicked view becomes the icon whose selected state the reply sets.
        if (!iconBound) {
            subscribeIcon = (ImageView) v;
        }
        // Requests the negated state: an app with isSubscribe() true is sent false, that is, an
        // unsubscribe.
        appManager.setFollowApp(app,
                !app.isSubscribe(),
                new HttpCallback() {

                    @Override
                    public void onResponse(HttpResponse2 response) {
                        // reset() runs first on every reply, success or failure.
                        reset();
                        DataObject dataObject = (DataObject) response.data;
                        if (!dataObject.isOk()) {
                            if (dataObject.getStatus() == 60082) {
                                // Checked in order list, then iconBound, then detail, so only one
                                // permission dialog is shown.
                                if (fromListView) {
                                    AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                        
                                        @Override
                                        public void onContinuousClick(View v) {
                                            // The dialog action resets the footer behaviour,
                                            // reloads the list without appending and refreshes the
                                            // adapter.
                                            listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                                            ((SubscriptionManageActivity) context).loadData(false);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (iconBound) {
                                    AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                        
                                        @Override
                                        public void onContinuousClick(View v) {
                                            ((AppDetailActivity) context).finish();
                                        }
                                    });
                                } else if (fromDetail) {
                                    AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                        
                                        @Override
                                        public void onContinuousClick(View v) {
                                            detailView.onSubscribeAppInvalid();
                                        }
                                    });
                                }
                            } else {
                                // On other failures the icon is set back to the unchanged
                                // subscription state and a fixed failure toast is shown.
                                subscribeIcon.setSelected(app.isSubscribe());
                                MessageToast.createWithResId(context, R.string.change_subscription_status_failed, 0).show();
                            }
                        } else {
                            // Worked case: with isSubscribe() false the request asked to
                            // subscribe, so subscribe becomes true and the bean, icon and row all
                            // record true.
                            boolean subscribe = !app.isSubscribe();
                            app.setIssubscription(subscribe);
                            subscribeIcon.setSelected(subscribe);
                            if (statusMap != null && keys != null) {
                                statusMap.put(keys[4], subscribe);
                            }
                            // The toast text follows the new state: subscribed or cancelled.
                            MessageToast.createWithResId(context, subscribe ? R.string.add_subscription_succeed : R.string.cancel_subscription_succeed, 0)
                            .show();
                        }
                        ((TitleBarActivity) context).dismissLoadingView();
                    }
                });
    }
}
