/*
 * Lets Gson parse a reply into DataObject<ClassMemberListBean>, with the subclass keeping the
 * generic argument visible at runtime.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ClassMemberListBean;

public final class ClassMemberListTypeToken extends TypeToken<DataObject<ClassMemberListBean>> {
    final ApiClient client;

    public ClassMemberListTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
