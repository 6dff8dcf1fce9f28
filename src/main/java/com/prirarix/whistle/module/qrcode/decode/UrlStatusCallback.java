/*
 * Handles the server verdict on a scanned link from doDefaultAction. A result of 1 opens the URL
 * directly through WhistleUtils.openUrl. A null or non-OK reply, or any other result value, shows
 * the raw text on DecodeResultActivity through openDecodeResult.
 */
package com.prirarix.whistle.module.qrcode.decode;

import com.prirarix.whistle.common.entity.CheckQRUrlStatus;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * 检测链接状态的响应回调
 *
 */
final class UrlStatusCallback extends ResponseCallback {

    final QRCodeResultHandler handler;
    final String text;

    UrlStatusCallback(QRCodeResultHandler handler, String text) {
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void onResponse(HttpResponse2 response) {
        //获取判断结果是否成功，失败
        if (response.data == null || !((DataObject) response.data).isOk()) {
            handler.openDecodeResult(text);
            return;
        }
        final CheckQRUrlStatus data = (CheckQRUrlStatus) ((DataObject) response.data).getData();
        if (data.getResult() == 1) {
            //被允许的链接，直接打开
            WhistleUtils.openUrl(handler.activity, text);
        } else {
            //其他链接打开通用结果页面
            handler.openDecodeResult(text);
        }
    }
}
