/*
 * Names DataObject<Object> for Gson, and ApiClient.announceSet and announceDelete both parse their
 * replies with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class AnnounceSetTypeToken extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public AnnounceSetTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
