/*
 * Keeps DataObject<List<RobotGuide.CategoryBean>> available at runtime, so Gson parses the reply
 * data into typed category beans.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.chat.utils.RobotGuide;

import java.util.List;

public final class CategoryListTypeToken extends TypeToken<DataObject<List<RobotGuide.CategoryBean>>> {
    final ApiClient client;

    public CategoryListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
