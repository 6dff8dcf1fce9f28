/*
 * Token for DataObject<Object>, the same type as the other Object tokens in this package.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken15 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken15(ApiClient apiClient) {
        this.client = apiClient;
    }
}
