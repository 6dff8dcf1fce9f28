/*
 * Names DataObject<List<SelectFilterBean>> for Gson, so the filter entries parse into typed beans
 * rather than maps.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SelectFilterBean;

import java.util.List;

public final class SelectFilterListTypeToken extends TypeToken<DataObject<List<SelectFilterBean>>> {
    final ApiClient client;

    public SelectFilterListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
