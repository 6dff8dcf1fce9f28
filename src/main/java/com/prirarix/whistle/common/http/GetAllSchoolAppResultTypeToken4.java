/*
 * Another token for DataObject<GetAllSchoolAppResultBean>, which lets Gson build typed school-app
 * list replies with the generic argument kept.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

public final class GetAllSchoolAppResultTypeToken4 extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final ApiClient client;

    public GetAllSchoolAppResultTypeToken4(ApiClient apiClient) {
        this.client = apiClient;
    }
}
