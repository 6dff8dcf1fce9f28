/*
 * Gson target type DataObject<GetAllSchoolAppResultBean>, which ApiClient.getSchoolAppsByStatus
 * uses to parse its school-app list reply.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

public final class GetAllSchoolAppResultTypeToken extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final ApiClient client;

    public GetAllSchoolAppResultTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
