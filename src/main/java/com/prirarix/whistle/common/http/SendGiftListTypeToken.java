/*
 * Lets Gson parse a reply into DataObject<SendGiftList>, with its generic argument kept at
 * runtime.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SendGiftList;

public final class SendGiftListTypeToken extends TypeToken<DataObject<SendGiftList>> {
    final ApiClient client;

    public SendGiftListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
