/*
 * Names the full generic type DataObject<GroupAnnounceBean> for Gson, which ApiClient.announceInfo
 * uses to parse one announcement reply.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;

public final class AnnounceInfoTypeToken extends TypeToken<DataObject<GroupAnnounceBean>> {
    final ApiClient client;

    public AnnounceInfoTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
