/*
 * Package-private token that keeps DataObject<SchoolPicBean> available at runtime for Gson.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SchoolPicBean;

final class SchoolPicTypeToken extends TypeToken<DataObject<SchoolPicBean>> {
    final ApiClient client;

    SchoolPicTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
