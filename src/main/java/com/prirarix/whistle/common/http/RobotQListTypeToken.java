/*
 * Names DataObject<List<RobotQBean>> for Gson, and ApiClient.getQuestion parses its question list
 * with it.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.chat.model.RobotQBean;

import java.util.List;

public final class RobotQListTypeToken extends TypeToken<DataObject<List<RobotQBean>>> {
    final ApiClient client;

    public RobotQListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
