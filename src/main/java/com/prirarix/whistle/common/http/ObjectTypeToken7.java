/*
 * Token for DataObject<Object>, for replies whose data needs no typed bean.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken7 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken7(ApiClient apiClient) {
        this.client = apiClient;
    }
}
