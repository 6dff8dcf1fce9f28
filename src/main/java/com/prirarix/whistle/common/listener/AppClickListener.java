package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CardInfoBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Opens a school app on a tap: its page, then the use is reported (setAppPV type 1) and the app
 * no longer counts as new.
 */
public class AppClickListener implements View.OnClickListener {
    protected final Context context;
    protected final AppBean appBean;

    public AppClickListener(Context context, AppBean appBean) {
        this.context = context;
        this.appBean = appBean;
    }

    @Override
    public void onClick(View v) {
        openApp(context, appBean);
        reportAppUsage(appBean);
    }

    /** Opens the page of a card's action button; false when it has none. */
    public boolean skipApplication(CardInfoBean.ActionBean action) {
        if (action == null || TextUtils.isEmpty(action.getUrl())) {
            return false;
        }
        WhistleUtils.openUrl(context, action.getUrl());
        reportAppUsage(appBean);
        return true;
    }

    public static void openApp(Context context, AppBean appBean) {
        WhistleUtils.openUrl(context, appBean.getUrl());
        markOpened(appBean);
    }

    /** Tells the server the user opened the app. */
    public static void reportAppUsage(AppBean appBean) {
        if (!TextUtils.isEmpty(appBean.getApp_id())) {
            ApiClient.getInstance().setAppPV(WhistleApplication.getInstance().getMyUid(), 1, appBean.getApp_id(), null);
        }
    }

    /** The app is no longer new to the user. */
    public static void markOpened(AppBean appBean) {
        appBean.setNewApp(0);
    }
}
