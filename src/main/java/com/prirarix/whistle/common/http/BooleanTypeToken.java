/*
 * Names DataObject<Boolean> for Gson, and ApiClient.deleteNotice parses its reply data with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class BooleanTypeToken extends TypeToken<DataObject<Boolean>> {
    final ApiClient client;

    public BooleanTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
