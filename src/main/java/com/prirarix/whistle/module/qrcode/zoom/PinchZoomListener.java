/*
 * Turns a two-finger pinch on the camera container into direct zoom changes on the shared
 * CameraZoomController. The finger spacing and the target zoom are saved when the second finger
 * lands, and each move sets the zoom from the change in spacing.
 */
package com.prirarix.whistle.module.qrcode.zoom;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

public final class PinchZoomListener implements View.OnTouchListener { 
    private float startSpacing; private int startZoom; 
    public PinchZoomListener() { } 
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0); float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y); 
    } 
    @Override
    public final boolean onTouch(View v, MotionEvent event) 
    { 
        // Masking with 0xff drops the pointer index, so second-finger events match the
        // ACTION_POINTER_ cases.
        switch (event.getAction() & 0xff) { 
            case MotionEvent.ACTION_POINTER_DOWN: 
                // Baseline for the pinch; later moves measure spacing against it.
                this.startSpacing = getFingerSpacing(event); 
                CameraZoomController controller = CameraZoomController.getInstance(); 
                this.startZoom = controller.targetZoom; 
                break; 
            case MotionEvent.ACTION_MOVE: 
                if (event.getPointerCount() >= 2) {
                    // Every 20 px of spacing change is one zoom level; e.g. spacing going from 300
                    // to 420 at zoom 5 gives 5 + 6 = 11, capped at maxZoom, while shrinking to 200
                    // gives 5 - 5 = 0; the cast truncates toward zero.
                    float newZoom = (getFingerSpacing(event) - this.startSpacing) / 20.f;
                    controller = CameraZoomController.getInstance();
                    int zoom = (int) newZoom + this.startZoom; 
                    controller.isZooming = true;
                    controller.targetZoom = zoom; 
                    controller.targetZoom = Math.min(controller.maxZoom, controller.targetZoom);
                    controller.targetZoom = Math.max(0, controller.targetZoom); 
                    // With currentZoom equal to targetZoom, ZoomHandler has nothing to step, and
                    // isZooming keeps it idle until a finger lifts.
                    controller.currentZoom = controller.targetZoom;
                    try {
                        Camera.Parameters parameters = controller.camera.getParameters();
                        if (parameters != null) {
                            parameters.setZoom(controller.currentZoom);
                            controller.camera.setParameters(parameters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // The pinch is over, so the handler may step the zoom again.
                CameraZoomController.getInstance().isZooming = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the later move and up events coming to this listener.
        return true;
    }
}
