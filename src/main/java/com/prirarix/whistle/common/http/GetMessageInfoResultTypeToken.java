/*
 * Token for DataObject<GetMessageInfoResult>, the same type that sendNoticeMessage and getMsgInfo
 * build with inline tokens.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;

public final class GetMessageInfoResultTypeToken extends TypeToken<DataObject<GetMessageInfoResult>> {
    final ApiClient client;

    public GetMessageInfoResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
