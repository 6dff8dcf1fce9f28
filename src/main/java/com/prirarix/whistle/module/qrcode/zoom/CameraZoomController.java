/*
 * Holds camera zoom state in one shared instance; the pinch listener reads and writes it through
 * its fields. ZoomHandler moves currentZoom one level at a time toward targetZoom. It applies each
 * step to camera and sends itself message 1 again after 30 ms until the two match. It does nothing
 * while isZooming is set, so stepping does not compete with a pinch in progress, which sets the
 * zoom directly.
 */
package com.prirarix.whistle.module.qrcode.zoom;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.ResultPoint;

public class CameraZoomController {
	public static final String					TAG				= CameraZoomController.class.getSimpleName();
	/**
	 * Created lazily by getInstance with double-checked locking; volatile makes the finished
	 * object visible to other threads.
	 */
	private static volatile CameraZoomController	instance		= null;
	public boolean								isLocked		= false;
	public boolean								isReady			= false;
    public int									maxZoom			= 0;
	/**
	 * targetZoom is where stepping should end and currentZoom is the level last set; they are
	 * equal when no step is pending.
	 */
	public int									targetZoom		= 0;
	public int									currentZoom		= 0;
	public Camera								camera			= null;
	/**
	 * Package-private; PinchZoomListener sets it during a pinch and clears it when a finger lifts.
	 */
	boolean										isZooming		= false;

	public boolean								isZoomEnabled	= true;
	public int									startZoom		= 0;

	public int									focusAreas		= 0;
	private int									zoomSpeed		= 8;
	private long								lastTouchTime	= 0;
	private long								lastFocusTime	= 0;
	private long								lastZoomTime	= 0;
	public ResultPoint							lastResultPoint	= null;
	public int									resultCount		= 0;
	public ZoomHandler							zoomHandler;
	/** Set by CameraManager when it opens the camera. */
	public boolean								initialized		= false;
	public boolean								isSupportZoom	= false;
	/** The zoom last sent to the camera. */
	public int									lastZoom		= 0;
	public boolean								zoomingIn		= true;
	public int									maxTryZoomIn	= 0;
	public int									minTryZoomOut	= 0;
	public Runnable								pendingTask		= null;
	public int									screenWidth		= 0;

	public static CameraZoomController getInstance() {
		if (instance == null)
			synchronized (CameraZoomController.class) {
				if (instance == null)
					instance = new CameraZoomController();
			}

		return instance;
	}

	public static void release() {
	}

	public final class ZoomHandler extends Handler {
		public ZoomHandler(Looper looper, byte ignored) {
			this(looper);
		}

		public ZoomHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					// Clears duplicates so only one stepping chain runs; e.g. going from 3 toward
					// 6 sets 4, 5 and 6 about 30 ms apart, then stops.
					removeMessages(1);
                    if (camera == null || currentZoom == targetZoom || isZooming) {
						return;
					}

					try {
						Camera.Parameters parameters = camera.getParameters();
                        if (parameters == null) {
							return;
                        } else {
                            if (currentZoom < targetZoom) {
                                currentZoom++;
                            } else {
								currentZoom--;
                            }

							parameters.setZoom(currentZoom);
							camera.setParameters(parameters);

                            if (currentZoom != targetZoom) {
                                removeMessages(1);
                                sendEmptyMessageDelayed(1, 30);
							}
						}
					} catch (Exception e) {
						// On a camera error the chain stops, and the zoom fields keep the values
						// they had.
						removeMessages(1);
						e.printStackTrace();
					}
				default:
					break;
			}
		}
	}
}
