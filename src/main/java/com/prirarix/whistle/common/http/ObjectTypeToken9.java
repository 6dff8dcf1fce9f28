/*
 * Package-private DataObject<Object> token that keeps the reply data in Gson's generic form.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

final class ObjectTypeToken9 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    ObjectTypeToken9(ApiClient apiClient) {
        this.client = apiClient;
    }
}
