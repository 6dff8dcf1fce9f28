/*
 * Gives Gson DataObject<Object> as the target type, for replies with no typed data bean.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken14 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken14(ApiClient apiClient) {
        this.client = apiClient;
    }
}
