/*
 * Lets Gson parse a reply into DataObject<QRCodeBean>, with the subclass keeping the generic
 * argument at runtime.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.my_card.QRCodeBean;

public final class QRCodeBeanTypeToken extends TypeToken<DataObject<QRCodeBean>> {
    final ApiClient client;

    public QRCodeBeanTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
