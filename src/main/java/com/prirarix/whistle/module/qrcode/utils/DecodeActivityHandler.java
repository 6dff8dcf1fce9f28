package com.prirarix.whistle.module.qrcode.utils;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.qrcode.camera.CameraManager;
import com.prirarix.whistle.module.qrcode.decode.DecodeThread;
import com.prirarix.whistle.module.qrcode.decode.QRResultHandler;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

/**
 * The scanner screen's side of decoding, on the main thread (after ZXing's CaptureActivityHandler).
 * It starts the decode thread and, with a camera, the preview; it asks the camera for one frame
 * at a time until a code is found, and hands results to {@link QRResultHandler}. Without a
 * CameraManager (no camera permission) it only serves album images.
 */
public final class DecodeActivityHandler extends Handler {

    public enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QRDecodeActivity activity;
    private final QRResultHandler resultHandler;
    public final DecodeThread decodeThread;
    public final CameraManager cameraManager;
    public State state;

    public DecodeActivityHandler(QRDecodeActivity activity, int decodeType) {
        this(activity, null, decodeType);
    }

    public DecodeActivityHandler(QRDecodeActivity activity, CameraManager cameraManager, int decodeType) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        resultHandler = new QRResultHandler(activity);
        decodeThread = new DecodeThread(activity, decodeType);
        decodeThread.start();
        state = State.SUCCESS;
        if (cameraManager != null) {
            cameraManager.startPreview();
            restartPreviewAndDecode();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            dismissLoadingDialog();
            resultHandler.handleResult((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in this frame: ask for the next one.
            state = State.PREVIEW;
            if (cameraManager != null) {
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        } else if (message.what == R.id.decode_failed_toast) {
            dismissLoadingDialog();
            resultHandler.showDecodeFailed();
        } else if (message.what == R.id.restart_camera) {
            // After an album image the camera, closed for it, is opened again.
            activity.ensureCamera();
        }
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS && cameraManager != null) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    private void dismissLoadingDialog() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
