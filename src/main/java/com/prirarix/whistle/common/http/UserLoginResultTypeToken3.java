/*
 * Another package-private DataObject<UserLoginResult> token, which keeps the generic argument so
 * Gson builds the typed login result.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.UserLoginResult;

final class UserLoginResultTypeToken3 extends TypeToken<DataObject<UserLoginResult>> {
    final ApiClient client;

    UserLoginResultTypeToken3(ApiClient apiClient) {
        this.client = apiClient;
    }
}
