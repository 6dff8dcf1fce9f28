/*
 * Token for DataObject<OrgTreeBean>, the same type that getOrgInfo and several other ApiClient
 * methods build inline.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.OrgTreeBean;

public final class OrgTreeBeanTypeToken extends TypeToken<DataObject<OrgTreeBean>> {
    final ApiClient client;

    public OrgTreeBeanTypeToken(ApiClient apiClient) {
        this.client = apiClient;
    }
}
