/*
 * Second step of the school-list lookup, wrapping the caller's callback around a cloud-config
 * reply. When that reply is ok, its data is the host, and this class requests getSchoolList there
 * with device and version, then sends that second reply to the caller. When the config reply is
 * not ok, the caller receives it instead.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class SchoolListCallback extends ResponseCallback {
    final ApiClient client;
    final ResponseCallback callback;

    public SchoolListCallback(ApiClient apiClient, ResponseCallback responseCallback) {
        this.client = apiClient;
        this.callback = responseCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(HttpResponse2 res) {
        DataObject<String> dataObject = (DataObject) res.data;
        if (dataObject.isOk()) {
            String trim = ((String) dataObject.getData()).trim();
            if (!trim.contains("://")) {
                trim = "https://" + trim;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("device", "android");
            hashMap.put("version", WhistleUtils.getAppVersionName(this.client.app));
            Type type = new TypeToken<DataObject<GetSchoolListResultBean>>() {
            }.getType();
            HttpResponse2 httpResponse2 = new HttpResponse2(100014,
                    trim + this.client.app.appInfo.getConfInfoPath() + "&a=getSchoolList",
                    hashMap, this.callback, type, HttpRequest.HttpMethod.GET, true);
            HttpExecutor.execute(httpResponse2);
            // Returning here means the caller gets only the school-list reply, never the config
            // reply as well.
            return;
        }
        this.callback.onResponse(res);
    }
}
