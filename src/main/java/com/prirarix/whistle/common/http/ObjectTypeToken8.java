/*
 * Another DataObject<Object> token for Gson, describing the same type as its siblings.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken8 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken8(ApiClient apiClient) {
        this.client = apiClient;
    }
}
