package com.prirarix.whistle.module.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

/**
 * Chooses the camera's preview size and applies the scanner's settings. The preview is shown
 * turned to portrait (90 degrees), while the frames stay in the camera's landscape size.
 */
public final class CameraConfigurationManager {

    private final Context context;
    /** The size of the preview frames (landscape, e.g. 1920x1080); null until initialized. */
    public Camera.Size previewSize;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Picks the supported preview size whose shape is nearest to the screen's (taken as
     * landscape), the larger one on a tie.
     */
    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Point screen = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        long screenW = Math.max(screen.x, screen.y);
        long screenH = Math.min(screen.x, screen.y);
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Compares width/height with screenW/screenH without division.
                long diff = Math.abs(size.width * screenH - size.height * screenW);
                if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        previewSize = best;
    }

    /**
     * Sets the preview size and the portrait display; outside safe mode also autofocus, where the
     * camera supports it.
     */
    public void setDesiredCameraParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (!safeMode) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        // The camera may round the size to one it has; the frames come in that size.
        Camera.Size afterSize = camera.getParameters().getPreviewSize();
        if (afterSize != null) {
            previewSize = afterSize;
        }
    }
}
