package com.prirarix.whistle.module.browser.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.qrcode.decode.QRCodeResultHandler;

/**
 * Takes a BitmapDecodeThread's outcome on the main thread: a decoded code goes to resultHandler.
 * Failures and camera restarts are left alone, since no camera runs here.
 */
final class DecodeHandler extends Handler {
    QRCodeResultHandler resultHandler;

    DecodeHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.decode_succeeded && resultHandler != null) {
            resultHandler.handleResult((Result) msg.obj);
        }
    }
}
