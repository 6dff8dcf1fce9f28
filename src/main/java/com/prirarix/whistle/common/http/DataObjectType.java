/*
 * Gson type DataObject<String>, for replies whose data field is a single string.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class DataObjectType extends TypeToken<DataObject<String>> {
    final ApiClient client;

    public DataObjectType(ApiClient apiClient) {
        this.client = apiClient;
    }
}
