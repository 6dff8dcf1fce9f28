/*
 * Token for DataObject<Object>, for replies whose data has no dedicated bean class.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken11 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken11(ApiClient apiClient) {
        this.client = apiClient;
    }
}
