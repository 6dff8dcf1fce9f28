/*
 * Handles the server reply to the short-string check started by doUserAction. It closes the
 * loading dialog first. An OK reply goes to handleInfoResponse with the original text and short
 * string; any other reply goes to showError. The response data is cast to
 * DataObject<QRCodeInfoBean>.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.app.Dialog;

import com.prirarix.whistle.common.entity.QRCodeInfoBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * 短信息串校验请求的响应回调，
 * 成功时交给处理类解析名片，失败时显示错误提示
 *
 */
final class ShortUrlCallback extends ResponseCallback {
    final QRCodeResultHandler handler;
    final Dialog dialog;
    final String text;
    final String shortUrl;

    ShortUrlCallback(QRCodeResultHandler handler, Dialog dialog, String text, String shortUrl) {
        this.handler = handler;
        this.dialog = dialog;
        this.text = text;
        this.shortUrl = shortUrl;
    }

    @Override
    public void onResponse(HttpResponse2 response) {
        //获取短信息串成功/失败都需要关闭转圈
        dialog.dismiss();
        DataObject<QRCodeInfoBean> data = (DataObject<QRCodeInfoBean>) response.data;
        if (data.isOk()) {
            handler.handleInfoResponse(data, text, shortUrl);
        } else {
            handler.showError(data);
        }
    }
}
