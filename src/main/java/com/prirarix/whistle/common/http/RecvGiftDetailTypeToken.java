/*
 * Names DataObject<RecvGiftDetail> for Gson, so the reply data parses into that bean.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.RecvGiftDetail;

public final class RecvGiftDetailTypeToken extends TypeToken<DataObject<RecvGiftDetail>> {
    final ApiClient client;

    public RecvGiftDetailTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
