package com.prirarix.whistle.common.http;

import android.text.TextUtils;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * A callback that splits answers into {@link #onSuccess} and {@link #onFailure}. With a loading
 * view it shows the loading state until the answer comes, and hides it then.
 */
public class HttpCallback<T> extends ResponseCallback<T> {
    public WhistleLoadingView loadingView;
    /** Shown instead of the server's message when a request fails. */
    public String failMessage;
    public boolean dismissOnFinish = true;

    public HttpCallback() {
    }

    public HttpCallback(WhistleLoadingView loadingView) {
        this(loadingView, true);
    }

    public HttpCallback(WhistleLoadingView loadingView, boolean showProgress) {
        this.loadingView = loadingView;
        if (loadingView != null && showProgress) {
            loadingView.setState(WhistleLoadingView.STATE_LOADING);
        }
    }

    public void setFailMessage(int resId) {
        failMessage = WhistleApplication.getInstance().getString(resId);
    }

    @Override
    public void onResponse(HttpResponse2<T> response) {
        if (loadingView != null && dismissOnFinish) {
            loadingView.hide();
        }
        if (response.data instanceof DataObject && ((DataObject) response.data).isOk()) {
            onSuccess(response);
        } else {
            onFailure(response);
        }
        onFinish(response);
    }

    /** Runs after onSuccess or onFailure. */
    public void onFinish(HttpResponse2<T> response) {
    }

    public void onSuccess(HttpResponse2<T> response) {
    }

    /** Toasts {@link #failMessage}, or the server's message when there is none. */
    public void onFailure(HttpResponse2<T> response) {
        String msg = failMessage;
        if (TextUtils.isEmpty(msg) && response.data instanceof DataObject) {
            msg = ((DataObject) response.data).getMsg();
        }
        if (!TextUtils.isEmpty(msg)) {
            MessageToast.createWithText(msg, 0).show();
        }
    }
}
