/*
 * Package-private token for DataObject<GetAllSchoolAppResultBean>, the same target type as the
 * other school-app tokens.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

final class GetAllSchoolAppResultTypeToken3 extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final ApiClient client;

    GetAllSchoolAppResultTypeToken3(ApiClient apiClient) {
        this.client = apiClient;
    }
}
