/*
 * Wraps a callback for message-info replies. On an ok reply it converts each notice's send time
 * from seconds to milliseconds and stamps recv_time with the local clock, then passes the response
 * on unchanged otherwise.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;

import java.util.List;

public final class NoticeBeanCallback extends ResponseCallback {
    final ApiClient client;
    final ResponseCallback callback;

    public NoticeBeanCallback(ApiClient apiClient, ResponseCallback responseCallback) {
        this.client = apiClient;
        this.callback = responseCallback;
    }

    @Override
    public final void onResponse(HttpResponse2 resp) {
        DataObject<GetMessageInfoResult> data = (DataObject) resp.data;
        if (data.isOk()) {
            List<NoticeBean> noList = data.getData().getMsg_info();
            for (NoticeBean bean : noList) {
                // Only send_time is scaled, e.g. 1500 becomes 1500000; create_time is left as the
                // server sent it, unlike in ApiClient.getMsgInfo.
                bean.setSend_time(bean.getSend_time() * 1000L);
                bean.setRecv_time(System.currentTimeMillis());
            }
        }
        this.callback.onResponse(resp);
    }
}
