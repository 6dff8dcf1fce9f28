package com.prirarix.whistle.module.qrcode.camera;

import android.hardware.Camera;

/**
 * Opens the device camera: the first back-facing one by default, or the one with the given id.
 */
public final class OpenCameraInterface {

    private OpenCameraInterface() {
    }

    /**
     * The first back-facing camera, or null when the device has none.
     */
    public static Camera open() {
        return Camera.open();
    }

    public static Camera open(int cameraId) {
        return Camera.open(cameraId);
    }
}
