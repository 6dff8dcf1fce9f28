/*
 * Wraps a callback so that an ok reply first makes the app's groupListManager refresh; the wrapped
 * callback then gets every reply, and resp.data must be non-null.
 */
package com.prirarix.whistle.common.http;

public final class GroupRefreshCallback extends ResponseCallback {
    final ApiClient client;
    final ResponseCallback callback;

    public GroupRefreshCallback(ApiClient apiClient, ResponseCallback responseCallback) {
        this.client = apiClient;
        this.callback = responseCallback;
    }

    @Override
    public final void onResponse(HttpResponse2 resp) {
        if (((DataObject) resp.data).isOk()) {
            this.client.app.groupListManager.refreshGroupList();
        }
        this.callback.onResponse(resp);
    }
}
