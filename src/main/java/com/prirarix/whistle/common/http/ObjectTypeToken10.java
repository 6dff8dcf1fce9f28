/*
 * Gives Gson DataObject<Object>, and ApiClient.optCustomAuthorityGroupInfo parses its reply with
 * it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken10 extends TypeToken<DataObject<Object>> {
    final ApiClient client;

    public ObjectTypeToken10(ApiClient apiClient) {
        this.client = apiClient;
    }
}
