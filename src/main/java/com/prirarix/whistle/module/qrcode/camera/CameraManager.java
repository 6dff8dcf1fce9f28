/*
 * Opens the camera, binds it to a preview surface and configures it, then starts and stops preview
 * and passes single frames to a caller's Handler. openDriver must run before startPreview, and
 * requestPreviewFrame only acts while previewing. Each requestPreviewFrame call arms one frame,
 * which is delivered through the shared PreviewCallbackHandler. openDriver also resets the
 * singleton CameraZoomController and fills it with this camera's zoom range. Every public method
 * is synchronized on the instance, so camera, previewing and autoFocusManager are read and changed
 * under one lock.
 */
package com.prirarix.whistle.module.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.module.qrcode.zoom.CameraZoomController;

import java.io.IOException;

/**
 * 该类封装的是相机操作的工具类，实现负责与相机交互
 */
public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Shared with PreviewCallbackHandler, which reads its previewSize on each delivered frame.
     */
    public final CameraConfigurationManager configManager;
    private Camera camera;
    private AutoFocusManager autoFocusManager;
    /**
     * Set by the first openDriver once camera parameters are read into configManager; closeDriver
     * does not clear it, so a reopened camera keeps that first reading.
     */
    private boolean initialized;
    /**
     * Keeps startPreview and stopPreview from repeating, and lets requestPreviewFrame ignore calls
     * made outside a running preview.
     */
    private boolean previewing;
    private final Context context;
    private final PreviewCallbackHandler previewCallback;

    /**
     * A negative value makes openDriver use OpenCameraInterface.open() with no index; nothing in
     * this class changes it.
     */
    private int cameraId = -1;//camera ID,指定启动哪个摄像头

    public CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallbackHandler(configManager);
    }

    /**
     * 打开并初始化相机
     */
    public final synchronized void openDriver(SurfaceHolder holder) throws IOException {

        // An already-open camera is reused, so a second openDriver call only rebinds the surface
        // and reapplies the configuration.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = cameraId >= 0 ? OpenCameraInterface.open(cameraId) : OpenCameraInterface.open();
            if (theCamera == null) {
                // Thrown with no message when no camera could be opened, leaving camera null.
                throw new IOException();
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);

        // 初始化变焦
        CameraZoomController zoomController = CameraZoomController.getInstance();
        Camera zoomCamera = camera;
        // Zoom state is cleared on every open so values from an earlier camera do not carry over;
        // without a context the controller stays uninitialized with zoom off.
        zoomController.initialized = false;
        zoomController.isSupportZoom = false;
        zoomController.maxZoom = 0;
        zoomController.currentZoom = 0;
        zoomController.lastZoom = 0;
        zoomController.zoomingIn = true;
        zoomController.maxTryZoomIn = 0;
        zoomController.minTryZoomOut = 0;
        zoomController.pendingTask = null;
        if (zoomCamera != null && context != null) {
            zoomController.zoomHandler = zoomController.new ZoomHandler(context.getMainLooper());
            zoomController.camera = zoomCamera;
            Camera.Parameters zoomParameters = zoomCamera.getParameters();
            if (zoomParameters != null) {
                zoomController.isSupportZoom = zoomParameters.isZoomSupported();
                zoomController.maxZoom = zoomParameters.getMaxZoom();
                zoomController.minTryZoomOut = zoomController.maxZoom / 10;
                zoomController.maxTryZoomIn = zoomController.maxZoom * 5 / 10;
                zoomController.currentZoom = zoomController.minTryZoomOut;
                Log.v(CameraZoomController.TAG,
                        "isSupportZoom:" + zoomController.isSupportZoom + ", maxZoom:" + zoomController.maxZoom
                        + ", currentZoom:" + zoomController.currentZoom + ", maxTryZoomIn:"
                        + zoomController.maxTryZoomIn + ", minTryZoomOut:" + zoomController.minTryZoomOut);
                // 最大变焦只取九成
                zoomController.maxZoom = zoomController.maxZoom * 9 / 10;
                // The starting zoom is written to the camera only when zoom is supported; lastZoom
                // records what was applied.
                if (zoomController.isSupportZoom) {
                    zoomParameters.setZoom(zoomController.currentZoom);
                    zoomController.lastZoom = zoomController.currentZoom;
                    zoomCamera.setParameters(zoomParameters);
                }
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
                zoomController.screenWidth = metrics.widthPixels;
                zoomController.initialized = true;
            }
        }

        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(theCamera);
        }

        Camera.Parameters parameters = theCamera.getParameters();
        // The current parameters are saved as a flattened string so they can be restored if the
        // desired settings are rejected.
        String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
        try {
            // A rejection is retried once: the saved parameters are restored and safe mode (true)
            // is used. If that also throws, only a warning is logged and openDriver still returns
            // normally.
            configManager.setDesiredCameraParameters(theCamera, false);
        } catch (RuntimeException re) {
            // Reset:
            LogUtils.warn(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
            LogUtils.debug(TAG, "Resetting to saved camera params: " + parametersFlattened);
            // When no snapshot exists, no retry is made.
            if (parametersFlattened != null) {
                parameters = theCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    theCamera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(theCamera, true);
                } catch (RuntimeException re2) {
                    LogUtils.warn(TAG, "Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }

    }

    /**
     * 判断相机是否打开
     */
    public final synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 关闭相机
     */
    public final synchronized void closeDriver() {
        if (camera != null) {
            // After release the field is nulled, so isOpen reports false and the next openDriver
            // opens the camera again.
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始预览
     */
    public final synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
            // A fresh AutoFocusManager is created on each preview start; stopPreview stops it and
            // drops it.
            autoFocusManager = new AutoFocusManager(camera);
        }
    }

    /**
     * 停止预览
     */
    public final synchronized void stopPreview() {
        // Autofocus is stopped before the preview itself.
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clearing the handler means a frame that arrives after stopping is only logged, not
            // delivered.
            previewCallback.setPreviewHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * 获取预览数据
     */
    public final synchronized void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = camera;
        if (theCamera != null && previewing) {
            // The callback is one-shot, so the caller must request again for each further frame.
            previewCallback.setPreviewHandler(handler, message);
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

}
