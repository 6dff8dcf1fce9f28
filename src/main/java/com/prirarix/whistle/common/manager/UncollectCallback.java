/*
 * Passes an uncollect reply to the optional delegate first. Then, only when the reply's DataObject
 * is ok, it calls onUncollectChanged with appId and false on each listener in manager.listeners.
 * Because the list is read at reply time, listeners added after construction are included.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager.AppStatusListener;

public final class UncollectCallback extends ResponseCallback {
    final String appId;
    final ResponseCallback delegate;
    final NativeAppManager manager;

    public UncollectCallback(NativeAppManager manager, ResponseCallback delegate, String appId) {
        this.manager = manager;
        this.delegate = delegate;
        this.appId = appId;
    }

    @Override
    public final void onResponse(HttpResponse2 response) {
        if (this.delegate != null) {
            this.delegate.onResponse(response);
        }
        if (((DataObject) response.data).isOk()) {
            for (AppStatusListener listener : manager.listeners) {
                listener.onUncollectChanged(appId, false);
            }
        }
    }
}
