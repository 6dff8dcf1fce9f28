/*
 * A second raw DataObject token for Gson, with no type argument for the data field.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class RawDataObjectTypeToken2 extends TypeToken<DataObject> {
    final ApiClient client;

    public RawDataObjectTypeToken2(ApiClient apiClient) {
        this.client = apiClient;
    }
}
