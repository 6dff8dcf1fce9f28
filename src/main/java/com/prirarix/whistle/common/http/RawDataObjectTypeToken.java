/*
 * Gives Gson the raw DataObject type, with no type argument declared for its data.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class RawDataObjectTypeToken extends TypeToken<DataObject> {
    final ApiClient client;

    public RawDataObjectTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
