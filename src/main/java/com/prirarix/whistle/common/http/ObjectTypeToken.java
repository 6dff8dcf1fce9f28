/*
 * Supplies Gson with the type DataObject<Object>, which leaves the data field in Gson's generic
 * form.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
