/*
 * Gives Gson DataObject<Object>, and ApiClient.setLanguage parses its reply with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken4 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken4(ApiClient apiClient) {
        this.client = apiClient;
    }
}
