/*
 * Lets Gson parse a reply into DataObject<GiftList>, keeping the generic argument at runtime.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GiftList;

public final class GiftListTypeToken extends TypeToken<DataObject<GiftList>> {
    final ApiClient client;

    public GiftListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
