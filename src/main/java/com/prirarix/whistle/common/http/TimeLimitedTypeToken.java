/*
 * Names DataObject<QRCodeInfoBean> for Gson, so the reply data parses into that bean.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.QRCodeInfoBean;

public final class TimeLimitedTypeToken extends TypeToken<DataObject<QRCodeInfoBean>> {
    final ApiClient client;

    public TimeLimitedTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
