/*
 * Package-private token that keeps DataObject<TipsResult> available at runtime, so Gson builds the
 * typed reply.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.mainpage.model.TipsResult;

final class TipsResultTypeToken extends TypeToken<DataObject<TipsResult>> {
    final ApiClient client;

    TipsResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
