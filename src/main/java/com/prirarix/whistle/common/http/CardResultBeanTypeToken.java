/*
 * Keeps the generic type DataObject<CardResultBean> available at runtime, so Gson can build the
 * typed reply.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardResultBean;

public final class CardResultBeanTypeToken extends TypeToken<DataObject<CardResultBean>> {
    final ApiClient client;

    public CardResultBeanTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
