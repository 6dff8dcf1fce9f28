/*
 * Gives Gson DataObject<Object>, and ApiClient.addCard parses its reply with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken2 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken2(ApiClient apiClient) {
        this.client = apiClient;
    }
}
