/*
 * Wraps a callback for login-result replies. On an ok reply it saves the my_info user through
 * WhistleUtils.saveUser, then forwards every reply to the wrapped callback when one was given, as
 * ApiClient.getUserInfo does inline.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class UserLoginCallback extends ResponseCallback {
    final ApiClient client;
    final ResponseCallback callback;

    UserLoginCallback(ApiClient apiClient, ResponseCallback responseCallback) {
        this.client = apiClient;
        this.callback = responseCallback;
    }

    @Override
    public final void onResponse(HttpResponse2 resp) {
        DataObject<UserLoginResult> data = (DataObject) resp.data;
        if (data.isOk()) {
            WhistleUtils.saveUser(data.getData().getMy_info());
        }
        if (this.callback != null) {
            this.callback.onResponse(resp);
        }
    }
}
