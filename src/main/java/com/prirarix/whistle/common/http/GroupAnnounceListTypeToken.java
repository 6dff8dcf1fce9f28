/*
 * Names DataObject<List<GroupAnnounceBean>> for Gson, so a list of announcements parses into typed
 * beans rather than maps.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;

import java.util.List;

public final class GroupAnnounceListTypeToken extends TypeToken<DataObject<List<GroupAnnounceBean>>> {
    final ApiClient client;

    public GroupAnnounceListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
