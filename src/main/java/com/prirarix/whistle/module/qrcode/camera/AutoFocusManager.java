package com.prirarix.whistle.module.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.whistle.common.utils.LogUtils;

/**
 * Keeps the camera in focus while the preview runs: it starts an autofocus, and each time one
 * finishes it starts the next 2 s later, until {@link #stop()}. Cameras whose focus mode is not
 * auto or macro focus by themselves and are left alone.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusManager.class.getSimpleName();
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;
    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    AutoFocusManager(Camera camera) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
        focus();
    }

    private synchronized void focus() {
        if (useAutoFocus && !stopped) {
            try {
                camera.autoFocus(this);
            } catch (RuntimeException re) {
                // A camera that is busy or already released just skips this round.
                LogUtils.warn(TAG, "Unexpected exception while focusing: " + re);
            }
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        if (!stopped) {
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                LogUtils.warn(TAG, "Unexpected exception while cancelling focusing: " + re);
            }
        }
    }
}
