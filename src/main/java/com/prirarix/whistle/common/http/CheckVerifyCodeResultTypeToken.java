/*
 * Gives Gson DataObject<CheckVerifyCodeResult> as the target type, and
 * ApiClient.checkVerifyImageCode parses its reply with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CheckVerifyCodeResult;

public final class CheckVerifyCodeResultTypeToken extends TypeToken<DataObject<CheckVerifyCodeResult>> {
    final ApiClient client;

    public CheckVerifyCodeResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
