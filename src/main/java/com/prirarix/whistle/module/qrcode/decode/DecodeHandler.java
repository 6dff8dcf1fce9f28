/*
 * Runs on the decode thread's Looper and decodes camera frames one message at a time. A decode
 * message carries the frame bytes plus the frame's width and height. Each frame goes to DecodeCore
 * with the activity's crop rectangle and with rotation on. The outcome is sent to the activity's
 * decodeHandler as decode_succeeded or decode_failed. A quit message stops processing and ends the
 * loop.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.qrcode.utils.DecodeActivityHandler;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import java.util.Map;

@SuppressWarnings("ALL")
public final class DecodeHandler extends Handler {
    private final QRDecodeActivity activity;
    /**
     * Cleared by quit, so any message still queued after it is ignored.
     */
    private boolean decoding = true;
    private DecodeCore decodeCore;

    public DecodeHandler(QRDecodeActivity activity, Map<DecodeHintType, Object> hints) {
        decodeCore = new DecodeCore(hints);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!decoding) return;
        if (msg.what == R.id.decode) {
            //进行序列解析
            byte[] data = (byte[]) msg.obj;
            int width = msg.arg1;
            int height = msg.arg2;
            // activity.cropRect is read for each frame and may be trimmed in place by decode.
            Result rawResult = decodeCore.decode(data, width, height, activity.cropRect, true);
            DecodeActivityHandler handler = activity.decodeHandler;
            if (rawResult != null) {
                //通知主线程进行显示
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        } else if (msg.what == R.id.quit) {
            decoding = false;
            Looper.myLooper().quit();
        }
    }
}
