/*
 * Names DataObject<List<BusinessAppBean>> for Gson, so ApiClient.getBusinessAppList gets a typed
 * list rather than raw maps.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.BusinessAppBean;

import java.util.List;

public final class BusinessAppListTypeToken extends TypeToken<DataObject<List<BusinessAppBean>>> {
    final ApiClient client;

    public BusinessAppListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
