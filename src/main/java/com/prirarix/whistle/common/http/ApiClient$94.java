/*
 * Names DataObject<Object> as a Gson type token and keeps the ApiClient that made it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ApiClient$94 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ApiClient$94(ApiClient apiClient) {
        this.client = apiClient;
    }
}
