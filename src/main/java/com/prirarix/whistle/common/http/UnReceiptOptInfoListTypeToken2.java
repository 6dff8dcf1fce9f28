/*
 * Second token for DataObject<UnReceiptOptInfoList>, describing the same target type as
 * UnReceiptOptInfoListTypeToken for Gson.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.UnReceiptOptInfoList;

public final class UnReceiptOptInfoListTypeToken2 extends TypeToken<DataObject<UnReceiptOptInfoList>> {
    final ApiClient client;

    public UnReceiptOptInfoListTypeToken2(ApiClient apiClient) {
        this.client = apiClient;
    }
}
