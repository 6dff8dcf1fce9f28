/*
 * Handles the recommend/collect button of an app detail, changing the app's server-side state and
 * keeping the bean, the icon and a list row's status map in step. A click first checks the network
 * and shows a loading dialog. It then sends one of four requests, chosen by the app's recommend
 * and cancelled-recommend flags and its collection flag. Each reply callback calls reset(). On
 * success it updates AppBean, the icon's selected state and statusMap under keys[4], and shows a
 * toast. Status 60082 opens the app permission dialog, whose button either finishes the activity
 * or notifies appDetailView. Every top-level callback ends by dismissing the loading dialog if it
 * is still showing.
 */
package com.prirarix.whistle.common.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Map;

/**
 * <P>详情中的推荐/收藏按钮监听器.
 */
public final class RecommendCollectClickListener extends ContinuousClickListener{
    /**
     * Must be an Activity: the loading dialog is shown on it, and with finishOnError the status
     * 60082 dialog finishes it.
     */
    Context context;
    /**
     * 详情信息.
     */
    private AppBean app;
    /**
     * 网络请求管理类.
     */
    private NativeAppManager appManager;
    /**
     * 加载对话框.
     */
    private Dialog loadingDialog;
    /**
     * 收藏图标.
     */
    private ImageView favoriteIcon;
    /**
     * 列表项数据，用于同步状态.
     */
    private Map<String, Object> statusMap;
    /**
     * Only keys[4] is read, as the statusMap key for the new state, so when keys is given it needs
     * at least five entries.
     */
    private String[] keys;
    /**
     * 应用详情界面.
     */
    com.prirarix.whistle.module.appcenter.view.AppDetailView appDetailView;
    /**
     * 应用状态异常时是否结束当前页面.
     */
    private boolean finishOnError = false;

    /**
     * finishOnError keeps its default of false here, so the clicked view is captured as
     * favoriteIcon and status 60082 is routed to appDetailView.
     */
    public RecommendCollectClickListener(Context context, AppBean app, NativeAppManager appManager,
            com.prirarix.whistle.module.appcenter.view.AppDetailView appDetailView, Map<String, Object> statusMap, String[] keys) {
        super();
        this.context = context;
        this.app = app;
        this.appManager = appManager;
        this.appDetailView = appDetailView;
        this.statusMap = statusMap;
        this.keys = keys;
    }

    @Override
    public void onContinuousClick(View v) {
        // With no network nothing else runs: no loading dialog, no request and no broadcast.
        if (WhistleUtils.checkNetwork(context, true)) {
            // The dialog is kept in a field so each reply callback can find and dismiss it.
            this.loadingDialog = WhistleUtils.showLoadingDialog((Activity) context, "", false);
            // The clicked view is taken as the icon that later gets its selected state set from
            // the reply.
            if (!finishOnError) {
                favoriteIcon = (ImageView) v;
            }
            // Branches: a recommended app whose recommendation was cancelled is restored; a
            // recommended app otherwise has its recommendation cancelled. A non-recommended app is
            // uncollected when collected and collected when not.
            if (app.isRecommend()) {
                if (app.getIsCanelRecomend()) { // 已取消过推荐，恢复推荐
                    // Restore request, sent with the app id and the current user's uid.
                    appManager.reCancelRecommendApp(new HttpCallback() {

                        @Override
                        public void onResponse(HttpResponse2 response) {
                            // reset() is called before the reply is examined, on success and
                            // failure alike.
                            reset();
                            DataObject dataObject = (DataObject) response.data;
                            if (!dataObject.isOk()) {
                                // 60082 is the one status that opens the permission dialog; with
                                // finishOnError false and no appDetailView, that status produces
                                // no feedback beyond the dialog dismissal.
                                if (dataObject.getStatus() == 60082) {
                                    if (finishOnError) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                ((Activity) context).finish();
                                            }
                                        });
                                    } else if (appDetailView != null) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                appDetailView.onCollectAppInvalid();
                                            }
                                        });
                                    }
                                } else {
                                    // Other failures show the server message inside the localized
                                    // "operation failed" format string.
                                    MessageToast.createWithText(
                                            String.format(context.getString(R.string.operation_failed_with_reason),
                                                    dataObject.getMsg()), 0).show();
                                }
                                
                            } else {
                                // Restoring clears the cancelled flag, marks the icon selected and
                                // records true for the row.
                                app.setIsCanelRecomend(false);
                                favoriteIcon.setSelected(true);
                                if (statusMap != null && keys != null) {
                                    statusMap.put(keys[4], true);
                                }
                                MessageToast.createWithResId(context, R.string.app_add_succeed, 0).show();
                            }
                            // Checked through the outer instance because the dialog field can be
                            // replaced by a later click; dismissing only when showing avoids a
                            // second dismiss.
                            if (RecommendCollectClickListener.this.loadingDialog != null && RecommendCollectClickListener.this.loadingDialog.isShowing()) {
                                RecommendCollectClickListener.this.loadingDialog.dismiss();
                            }
                        }
                    }, app.getApp_id(), WhistleApplication.getInstance().getMyUid());
                } else {// 取消推荐
                    // Cancels the recommendation for this app id and user uid.
                    appManager.cancelRecommendApp(new HttpCallback() {

                        @Override
                        public void onResponse(HttpResponse2 response) {
                            reset();
                            DataObject dataObject = (DataObject) response.data;
                            if (!dataObject.isOk()) {
                                if (dataObject.getStatus() == 60082) {
                                    if (finishOnError) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                ((Activity) context).finish();
                                            }
                                        });
                                    } else if (appDetailView != null) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                appDetailView.onCollectAppInvalid();
                                            }
                                        });
                                    }
                                } else {
                                    MessageToast.createWithText(
                                            String.format(context.getString(R.string.operation_failed_with_reason),
                                                    dataObject.getMsg()), 0).show();
                                }
                                
                            } else {
                                // The recommendation is gone, so the row records false before any
                                // collection step.
                                app.setIsRecommend(false);
                                if (statusMap != null && keys != null) {
                                    statusMap.put(keys[4], false);
                                }
                                // A recommended app that is also collected needs a second request
                                // to remove the collection; the icon and toast wait for that
                                // reply.
                                if (app.isCollection()) { // 已收藏，显示“取消收藏”，点击之，
                                    appManager.uncollectApp(app.getApp_id(), app.getApp_name(), new HttpCallback() {

                                        @Override
                                        public void onResponse(HttpResponse2 response) {
                                            // This nested callback calls reset() again and does
                                            // not touch the loading dialog. The outer callback
                                            // dismisses the dialog right after issuing this
                                            // request, so it is already closed when this reply
                                            // arrives.
                                            reset();
                                            DataObject dataObject = (DataObject) response.data;
                                            if (!dataObject.isOk()) {
                                                // A failure here only shows the server message;
                                                // status 60082 gets no permission dialog on this
                                                // path.
                                                MessageToast.createWithText(
                                                        String.format(context.getString(R.string.operation_failed_with_reason),
                                                                dataObject.getMsg()), 0).show();
                                            } else {
                                                // Flips the flag read at reply time. On this path it
                                                // starts as collected, so the new value is normally false.
                                                boolean collected = !app.isCollection();
                                                app.setIscollection(collected);
                                                favoriteIcon.setSelected(app.isCollection());
                                                if (statusMap != null && keys != null) {
                                                    statusMap.put(keys[4], collected);
                                                }
                                                MessageToast.createWithResId(context, R.string.app_del_succeed, 0).show();
                                            }
                                        }

                                    });
                                } else {
                                    // Not collected, so no second request: the icon is deselected
                                    // and the removal toast shown straight away.
                                    favoriteIcon.setSelected(false);
                                    MessageToast.createWithResId(context, R.string.app_del_succeed, 0).show();
                                }
                            }
                            if (RecommendCollectClickListener.this.loadingDialog != null && RecommendCollectClickListener.this.loadingDialog.isShowing()) {
                                RecommendCollectClickListener.this.loadingDialog.dismiss();
                            }
                        }
                    }, app.getApp_id(), WhistleApplication.getInstance().getMyUid());
                }
            } else {
                if (app.isCollection()) { // 已收藏，显示“取消收藏”，点击之，
                    // Uncollect for a non-recommended app; the reply flips the collection flag.
                    appManager.uncollectApp(app.getApp_id(), app.getApp_name(), new HttpCallback() {

                        @Override
                        public void onResponse(HttpResponse2 response) {
                            reset();
                            DataObject dataObject = (DataObject) response.data;
                            if (!dataObject.isOk()) {
                                if (dataObject.getStatus() == 60082) {
                                    if (finishOnError) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                ((Activity) context).finish();
                                            }
                                        });
                                    } else if (appDetailView != null) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                appDetailView.onCollectAppInvalid();
                                            }
                                        });
                                    }
                                } else {
                                    MessageToast.createWithText(
                                            String.format(context.getString(R.string.operation_failed_with_reason),
                                                    dataObject.getMsg()), 0).show();
                                }
                            } else {
                                // Worked case: isCollection() is true on this path, so collected
                                // becomes false, the icon is deselected and false is stored for
                                // the row.
                                boolean collected = !app.isCollection();
                                app.setIscollection(collected);
                                favoriteIcon.setSelected(app.isCollection());
                                if (statusMap != null && keys != null) {
                                    statusMap.put(keys[4], collected);
                                }
                                MessageToast.createWithResId(context, R.string.app_del_succeed, 0).show();
                            }
                            if (RecommendCollectClickListener.this.loadingDialog != null && RecommendCollectClickListener.this.loadingDialog.isShowing()) {
                                RecommendCollectClickListener.this.loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Collect request for an app that is neither recommended nor collected.
                    appManager.collectApp(app.getApp_id(), app.getApp_name(), new HttpCallback() {

                        @Override
                        public void onResponse(HttpResponse2 response) {
                            reset();
                            DataObject dataObject = (DataObject) response.data;
                            if (!dataObject.isOk()) {
                                if (dataObject.getStatus() == 60082) {
                                    if (finishOnError) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                ((Activity) context).finish();
                                            }
                                        });
                                    } else if (appDetailView != null) {
                                        AppDialogUtils.showAppPermissionDialog(context, app.getApp_id(), new ContinuousClickListener() {
                                            
                                            @Override
                                            public void onContinuousClick(View v) {
                                                appDetailView.onCollectAppInvalid();
                                            }
                                        });
                                    }
                                } else {
                                    MessageToast.createWithText(
                                            String.format(context.getString(R.string.operation_failed_with_reason),
                                                    dataObject.getMsg()), 0).show();
                                }
                            } else {
                                // Worked case: isCollection() is false here, so collected becomes
                                // true, the icon is selected, true is stored under keys[4], and
                                // the "added" toast is shown.
                                boolean collected = !app.isCollection();
                                app.setIscollection(collected);
                                favoriteIcon.setSelected(app.isCollection());
                                if (statusMap != null && keys != null) {
                                    statusMap.put(keys[4], collected);
                                }
                                MessageToast.createWithResId(context, R.string.app_add_succeed, 0).show();
                            }
                            if (RecommendCollectClickListener.this.loadingDialog != null && RecommendCollectClickListener.this.loadingDialog.isShowing()) {
                                RecommendCollectClickListener.this.loadingDialog.dismiss();
                            }
                        }
                    });
                }
                // 发广播告诉其他界面的调用处。
                BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_service_manager_edit");
            }
        }
    }

}
