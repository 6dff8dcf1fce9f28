/*
 * Names DataObject<CheckQRUrlStatus> for Gson, so the reply data parses into that bean.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CheckQRUrlStatus;

public final class QRUrlStatusTypeToken extends TypeToken<DataObject<CheckQRUrlStatus>> {
    final ApiClient client;

    public QRUrlStatusTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
