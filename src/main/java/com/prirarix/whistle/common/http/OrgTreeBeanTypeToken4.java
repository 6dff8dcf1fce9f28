/*
 * Fourth token for DataObject<OrgTreeBean>, which gives Gson the typed org-tree reply rather than
 * raw maps.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.OrgTreeBean;

public final class OrgTreeBeanTypeToken4 extends TypeToken<DataObject<OrgTreeBean>> {
    final ApiClient client;

    public OrgTreeBeanTypeToken4(ApiClient apiClient) {
        this.client = apiClient;
    }
}
