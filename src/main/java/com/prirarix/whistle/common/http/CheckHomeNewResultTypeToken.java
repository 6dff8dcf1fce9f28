/*
 * Package-private token that lets Gson parse a reply into DataObject<CheckHomeNewResult> with its
 * generic argument intact.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CheckHomeNewResult;

final class CheckHomeNewResultTypeToken extends TypeToken<DataObject<CheckHomeNewResult>> {
    final ApiClient client;

    CheckHomeNewResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
