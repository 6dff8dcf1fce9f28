/*
 * Describes the same type as GetAllSchoolAppResultTypeToken,
 * DataObject<GetAllSchoolAppResultBean>, for Gson to parse school-app lists into.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

public final class GetAllSchoolAppResultTypeToken2 extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final ApiClient client;

    public GetAllSchoolAppResultTypeToken2(ApiClient apiClient) {
        this.client = apiClient;
    }
}
