/*
 * Forwards one preview frame to the Handler set by setPreviewHandler, as a Message whose arg1 and
 * arg2 are the width and height of configManager.previewSize and whose obj is the raw frame bytes.
 * The handler is cleared after each delivery, so every frame needs a new setPreviewHandler call. A
 * frame that arrives with no handler or no preview size is only logged.
 */
package com.prirarix.whistle.module.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.prirarix.whistle.common.utils.LogUtils;

/**
 * Callback will be called once when a frame is captured.
 */
public class PreviewCallbackHandler implements Camera.PreviewCallback {

    private static final String TAG = PreviewCallbackHandler.class.getSimpleName();

    private final CameraConfigurationManager configManager;
    private Handler handler;
    private int message;

    public PreviewCallbackHandler(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Passing a null handler disarms delivery, as stopPreview does.
     */
    public final void setPreviewHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.message = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size cameraResolution = configManager.previewSize;
        // A local copy is read so the null check and the send use the same handler.
        Handler thePreviewHandler = handler;
        if (cameraResolution != null && thePreviewHandler != null) {
            Message message = thePreviewHandler.obtainMessage(this.message, cameraResolution.width,
                    cameraResolution.height, data);
            message.sendToTarget();
            // Clearing here is what limits delivery to one frame per request.
            handler = null;
        } else {
            LogUtils.verbose(TAG, "Got preview callback, but no handler or resolution available");
        }
    }

}
