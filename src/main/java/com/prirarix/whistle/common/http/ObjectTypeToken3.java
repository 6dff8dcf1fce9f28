/*
 * Gives Gson DataObject<Object>, and ApiClient.delCard parses its reply with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken3 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken3(ApiClient apiClient) {
        this.client = apiClient;
    }
}
