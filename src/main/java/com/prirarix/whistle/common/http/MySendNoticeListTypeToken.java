/*
 * Names DataObject<MySendNoticeList> for Gson, and ApiClient.getMySendMsgList parses the user's
 * sent notices with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.MySendNoticeList;

public final class MySendNoticeListTypeToken extends TypeToken<DataObject<MySendNoticeList>> {
    final ApiClient client;

    public MySendNoticeListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
