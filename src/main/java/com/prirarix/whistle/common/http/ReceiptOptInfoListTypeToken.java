/*
 * Lets Gson parse a reply into DataObject<ReceiptOptInfoList>, keeping the generic argument that
 * erasure would drop.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiptOptInfoList;

public final class ReceiptOptInfoListTypeToken extends TypeToken<DataObject<ReceiptOptInfoList>> {
    final ApiClient client;

    public ReceiptOptInfoListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
