/*
 * Supplies DataObject<Object> for Gson, which leaves the data field in generic Object form.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken6 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken6(ApiClient apiClient) {
        this.client = apiClient;
    }
}
