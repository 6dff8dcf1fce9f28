/*
 * Lets Gson parse a reply into DataObject<CheckStudentNumberBean>; the subclass keeps the generic
 * argument that erasure would otherwise drop.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CheckStudentNumberBean;

public final class CheckStudentNumberTypeToken extends TypeToken<DataObject<CheckStudentNumberBean>> {
    final ApiClient client;

    public CheckStudentNumberTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
