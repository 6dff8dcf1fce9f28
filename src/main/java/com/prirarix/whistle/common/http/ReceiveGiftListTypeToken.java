/*
 * Token for DataObject<ReceiveGiftList>, which lets Gson build the typed reply with its generic
 * argument intact.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiveGiftList;

public final class ReceiveGiftListTypeToken extends TypeToken<DataObject<ReceiveGiftList>> {
    final ApiClient client;

    public ReceiveGiftListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
