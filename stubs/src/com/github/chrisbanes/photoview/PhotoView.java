// Stand-in for com.github.chrisbanes.photoview.PhotoView (a zoomable ImageView from JitPack, not
// served): pinch zooms between 1x and 3x, a double tap toggles 1x/2x, a single tap clicks the view
// and a long press long-clicks it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Gets the taps; a single tap it does not consume still clicks the view. */
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public PhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(Math.max(1.0F, Math.min(3.0F, getScale() * detector.getScaleFactor())), false);
                return true;
            }
        });
        GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x, unlike the library's PhotoView, which steps through
                // its medium (1.75) and maximum (3) scales.
                setScale(getScale() > 1.0F ? 1.0F : 2.0F, true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        };
        doubleTapListener = gestures;
        gestureDetector = new GestureDetector(context, gestures);
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener.onSingleTapConfirmed(e) || performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public float getScale() {
        return getScaleX();
    }

    /**
     * Scales the whole view through scaleX and scaleY, unlike the library, which zooms the image
     * inside the view through its matrix.
     */
    public void setScale(float scale, boolean animate) {
        if (animate) {
            animate().scaleX(scale).scaleY(scale);
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
