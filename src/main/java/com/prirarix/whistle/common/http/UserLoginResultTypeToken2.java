/*
 * Public token for DataObject<UserLoginResult>, the same target type as UserLoginResultTypeToken
 * for Gson.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.UserLoginResult;

public final class UserLoginResultTypeToken2 extends TypeToken<DataObject<UserLoginResult>> {
    final ApiClient client;

    public UserLoginResultTypeToken2(ApiClient apiClient) {
        this.client = apiClient;
    }
}
