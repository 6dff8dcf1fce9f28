/*
 * Passes a reply to the optional delegate first. Then, only when the reply's DataObject is ok, it
 * calls onUncollectChanged with appId and true on every listener in manager.listeners. The list is
 * read at reply time, so it includes later registrations.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager.AppStatusListener;

public final class UncollectedCallback extends ResponseCallback {
    final String appId;
    final ResponseCallback delegate;
    final NativeAppManager manager;

    public UncollectedCallback(NativeAppManager manager, ResponseCallback delegate, String appId) {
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
                listener.onUncollectChanged(appId, true);
            }
        }
    }
}
