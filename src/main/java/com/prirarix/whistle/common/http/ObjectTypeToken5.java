/*
 * Gives Gson DataObject<Object>, and ApiClient.hideCard parses its reply with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken5 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken5(ApiClient apiClient) {
        this.client = apiClient;
    }
}
