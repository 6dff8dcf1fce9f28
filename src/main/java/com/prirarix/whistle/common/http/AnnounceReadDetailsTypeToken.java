/*
 * Names DataObject<AnnounceReadDetails> for Gson, the type ApiClient.getAnnounceReadDetails uses
 * to parse a page of read details.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.AnnounceReadDetails;

public final class AnnounceReadDetailsTypeToken extends TypeToken<DataObject<AnnounceReadDetails>> {
    final ApiClient client;

    public AnnounceReadDetailsTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
