/*
 * Gson type DataObject<TipsBean>, which ApiClient.getCofigInfoTips uses to parse one tip.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.mainpage.model.TipsBean;

public final class DataObjectType2 extends TypeToken<DataObject<TipsBean>> {
    final ApiClient client;

    public DataObjectType2(ApiClient apiClient) {
        this.client = apiClient;
    }
}
