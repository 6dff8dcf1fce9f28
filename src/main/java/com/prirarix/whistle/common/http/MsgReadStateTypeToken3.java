/*
 * Another token for DataObject<MsgReadState>, describing the same target type as the other
 * read-state tokens.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.MsgReadState;

public final class MsgReadStateTypeToken3 extends TypeToken<DataObject<MsgReadState>> {
    final ApiClient client;

    public MsgReadStateTypeToken3(ApiClient apiClient) {
        this.client = apiClient;
    }
}
