/*
 * Token for DataObject<GroupAnnounceBean>, the same target type that AnnounceInfoTypeToken gives
 * for one announcement.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;

public final class GroupAnnounceTypeToken extends TypeToken<DataObject<GroupAnnounceBean>> {
    final ApiClient client;

    public GroupAnnounceTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
