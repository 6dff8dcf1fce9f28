/*
 * Package-private Gson type token for DataObject<CardListResultBean> that keeps the generic
 * argument available at runtime.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardListResultBean;

final class CardListResultTypeToken extends TypeToken<DataObject<CardListResultBean>> {
    final ApiClient client;

    CardListResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
