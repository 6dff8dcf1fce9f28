/*
 * Wraps a callback for org-tree replies. On an ok reply it stamps the parsed OrgTreeBean with a
 * page size, the search string and the offset given at construction, so the bean carries its own
 * paging state, and then forwards every reply. The limit is always 100, whatever page size the
 * request used.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.OrgTreeBean;

public final class OrgTreeBeanCallback extends ResponseCallback {
    final ApiClient client;
    final int limit;
    final ResponseCallback callback;
    final int offset;
    final String searchStr;

    public OrgTreeBeanCallback(ApiClient apiClient, String str, int i, ResponseCallback responseCallback) {
        this.client = apiClient;
        this.limit = 100;
        this.searchStr = str;
        this.offset = i;
        this.callback = responseCallback;
    }

    @Override
    public final void onResponse(HttpResponse2 resp) {
        DataObject<OrgTreeBean> data = (DataObject) resp.data;
        if (data.isOk()) {
            OrgTreeBean bean = data.getData();
            bean.setLimit(this.limit);
            bean.setSearchStr(this.searchStr);
            bean.setOffset(this.offset);
        }
        this.callback.onResponse(resp);
    }
}
