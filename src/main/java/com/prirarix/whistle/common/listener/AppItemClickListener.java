package com.prirarix.whistle.common.listener;

import android.content.Context;
import android.view.View;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager;

/**
 * The add/added button of an app: collects the app, or removes it from the favourites when it is
 * collected. Subclasses show the progress (showDialog) and the outcome (toggleCollection after
 * success, onRequestFailed with the server's answer).
 */
public class AppItemClickListener implements View.OnClickListener {
    public final AppBean appBean;
    public final Context context;
    protected final NativeAppManager manager;
    /** The button that was tapped. */
    public View view;

    public AppItemClickListener(AppBean appBean, Context context, NativeAppManager manager) {
        this.appBean = appBean;
        this.context = context;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        view = v;
        showDialog();
        ResponseCallback<DataObject<Object>> callback = new ResponseCallback<DataObject<Object>>() {
            @Override
            public void onResponse(HttpResponse2<DataObject<Object>> response) {
                if (response.data != null && response.data.isOk()) {
                    toggleCollection();
                } else {
                    onRequestFailed(response.data);
                }
            }
        };
        if (appBean.isCollection()) {
            manager.uncollectApp(appBean.getApp_id(), appBean.getApp_name(), callback);
        } else {
            manager.collectApp(appBean.getApp_id(), appBean.getApp_name(), callback);
        }
    }

    /** Before the request. */
    public void showDialog() {
    }

    /** The server took the change: the bean follows it. */
    public void toggleCollection() {
        appBean.setIscollection(!appBean.isCollection());
    }

    public void onRequestFailed(DataObject<Object> result) {
    }
}
