/*
 * Runs the QR scanner screen: a camera preview with an animated scan line and pinch zoom, plus
 * decoding of an image picked from the gallery. The camera opens only when the preview surface
 * exists and camera permission is granted. onGranted, onResume and surfaceCreated each try to open
 * it, and initCamera2 ignores a second open. Decoding and results go through decodeHandler, which
 * is built with the camera once it opens, or without a camera when permission is refused or
 * opening fails, so gallery decoding still has a handler. For JS SDK callers, results go back
 * through setResult, and a scan-finish broadcast closes the screen.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.permission.PermissionUtils;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.sdk.BrowserProxy;
import com.prirarix.whistle.module.qrcode.zoom.PinchZoomListener;
import com.prirarix.whistle.module.qrcode.camera.CameraManager;
import com.prirarix.whistle.module.qrcode.decode.BitmapDecodeThread;
import com.prirarix.whistle.module.qrcode.utils.DecodeActivityHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * 扫一扫页面（包括扫码、相册扫码、JS SDK）
 */
public class QRDecodeActivity extends IphoneTitleBarActivity implements SurfaceHolder.Callback {
	private static final String	TAG					= QRDecodeActivity.class.getSimpleName();

	private CameraManager		captureManager;
	public DecodeActivityHandler	decodeHandler;
	private SurfaceView			previewView			= null;
	private RelativeLayout		captureContainer;
	private View				cropView;
	private View				scanAnimView;
	/**
	 * Crop window in preview coordinates, set by initCamera2; it is null until the camera opens.
	 */
	public Rect					cropRect			= null;
	private boolean				hasSurface			= false;
	private boolean				cameraPermitted		= false;
	public boolean				fromJsSdk			= false;
	public boolean				fromScanGun			= false;
	private TextView			hintView;
	/**
	 * Passed to every DecodeActivityHandler this screen creates.
	 */
	private int					maxDecodeSize		= 768;

	/**
	 * Closes the scanner on the scan-finish broadcast, which QRCodeLoginActivity sends after a
	 * confirmed login; a JS SDK caller is told the scan succeeded before the close.
	 */
	private BroadcastReceiver	finishReceiver		= new BroadcastReceiver() {
														@Override
														public void onReceive(Context context, Intent intent) {
															if ("com.prirarix.whistle.action_activity_qrcode_scan_finish".equals(intent.getAction())) {
																if (fromJsSdk) {
																	returnScanState(true);
																}
																finish();
															}
														}
													};
	public Dialog				loadingDialog		= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays cancelled unless returnScanResult or returnScanState sets RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		fromJsSdk = getIntent().hasExtra("from_js_sdk");
		fromScanGun = getIntent().hasExtra("key_from_scan_gun");
		// Scan-gun callers get no album button.
		rightView.setVisibility(fromScanGun ? View.GONE : View.VISIBLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 初始化控件
		setContentView(R.layout.activity_decode_layout);
		setTitleNameColor(R.color.WhiteColor);
		setIphoneTitle(R.string.read_qrcode);
		getTitleBarDivider().setVisibility(View.GONE);
		setTitleBgColor(getResources().getColor(android.R.color.transparent));
		fullScreenContent();

		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
		captureContainer.setOnTouchListener(new PinchZoomListener());
		cropView = findViewById(R.id.capture_crop_view);
		hintView = (TextView) findViewById(R.id.qrcode_image_hint);
		captureManager = new CameraManager(this);
		scanAnimView = findViewById(R.id.capture_anim_view);

		// 扫描线
		TranslateAnimation animation = new TranslateAnimation(0, 0, (-DensityUtils.dp2px(this, 244.0F)), 0);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1200);
		scanAnimView.startAnimation(animation);

		requestPermission(new String[] { Manifest.permission.CAMERA }, new PermissionActivity.PermissionCallback() {
			@Override
			public void onGranted() {
				cameraPermitted = true;
				// If the surface is not ready yet, surfaceCreated opens the camera later.
				if (hasSurface) {
					initCamera2(previewView.getHolder());
				}
				BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_open_scan_has_result", BrowserProxy.OpenScanState.SUCCESS.getType());
			}

			@Override
			public void onDenied(Context context, List<String> deniedPermission) {
				super.onDenied(context, deniedPermission);
				cameraPermitted = false;
				// Even without the camera, a handler with no camera is made so a gallery image can
				// still be decoded.
				decodeHandler = new DecodeActivityHandler(QRDecodeActivity.this, maxDecodeSize);

				BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_open_scan_has_result", BrowserProxy.OpenScanState.FAILED.getType());
			}

			@Override
			public boolean onNeverAsk(List<String> neverAskPermission) {
				cameraPermitted = false;
				decodeHandler = new DecodeActivityHandler(QRDecodeActivity.this, maxDecodeSize);

				BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_open_scan_has_result", BrowserProxy.OpenScanState.FAILED.getType());
				return super.onNeverAsk(neverAskPermission);
			}
		});

		// Optional hint from the caller's JSON param; any exception, such as a missing or
		// malformed param, keeps the layout's hint.
		if (fromJsSdk || fromScanGun) {
			String param = getIntent().getStringExtra("param");
			try {
				JSONObject object = new JSONObject(param);
				String hint = object.optString("hint");
				if (!TextUtils.isEmpty(hint)) {
					hintView.setText(hint);
				}
			} catch (Exception e) {}
		}
		// Unregistered in onDestroy.
		BroadcastUtils.register(finishReceiver, "com.prirarix.whistle.action_activity_qrcode_scan_finish");
	}

	@Override
	protected View createRightView() {
		TextView albumButton = generateTextRightView(R.string.add_activity_albumSelect);
		albumButton.setTextColor(getResources().getColorStateList(R.color.select_white_menu_btn));
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				application.imagePicker.pickSingleImage(QRDecodeActivity.this, false, 0, new ImagePickerManager.SingleImageCallback() {
					@Override
					public void onImageSelected(boolean isFromCamera, final String imagePath) {
						// Only images picked from the gallery are decoded; a camera shot or an
						// empty path is ignored.
						if (!isFromCamera && !TextUtils.isEmpty(imagePath)) {
							String message = getString(R.string.qrcode_decoding);
							// Reuses the earlier dialog, showing it again and updating its
							// message, otherwise creates a new one.
							if (loadingDialog != null) {
								if (!loadingDialog.isShowing()) {
									loadingDialog.show();
								}
								((ProgressDialog) loadingDialog).setMessage(message);
							} else {
								loadingDialog = WhistleUtils.showLoadingDialog(QRDecodeActivity.this, message, false);
							}
							// After 200 ms, live scanning is stopped (when the camera was
							// allowed), so camera decoding ends before the file is decoded on its
							// own thread, which reports to decodeHandler.
							application.getMainHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (cameraPermitted) {
										stopScanning();
									}

									BitmapDecodeThread thread = new BitmapDecodeThread(imagePath);
									thread.handler = decodeHandler;
									thread.start();
								}
							}, 200);
						}
					}
				});

			}
		});

		return albumButton;
	}

	@Override
	protected View createLeftView() {
		TextView back = (TextView) generateDefaultLeftView();
		back.setTextColor(getResources().getColorStateList(R.color.select_white_menu_btn));
		IconicsDrawable drawable = new IconicsDrawable(this, WhistleIconFont.Icon.ico_front_back).sizeDp(14).color(
				getResources().getColorStateList(R.color.select_white_menu_btn));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		back.setCompoundDrawables(drawable, null, null, null);
		// Besides closing, the back button broadcasts the cancel state as the open-scan result.
		back.setOnClickListener(new ContinuousClickListener(233) {
			@Override
			public void onContinuousClick(View v) {
				BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_open_scan_has_result", BrowserProxy.OpenScanState.CANCEL.getType());
				finish();
			}
		});
		return back;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ensureCamera();
	}

	/**
	 * 开始相机扫描
	 */
	public final void ensureCamera() {
		// Opens the camera now if the surface exists and permission is granted; without a surface,
		// it registers this activity as the surface callback instead.
		if (hasSurface) {
			if (cameraPermitted) {
				initCamera2(previewView.getHolder());
			}
		} else {
			// 延迟到 surfaceCreated() 中初始化相机
			previewView.getHolder().addCallback(this);
		}
	}

	/**
	 * 停止相机扫描
	 */
	public final void stopScanning() {
		// stop decoding
		if (decodeHandler != null) {
			// Marks the handler DONE, stops the preview, asks the decode thread to quit and waits
			// at most 500 ms for it, then drops queued success and failure messages so no result
			// from the stopped scan is handled.
			DecodeActivityHandler handler = decodeHandler;
			handler.state = DecodeActivityHandler.State.DONE;
			if (handler.cameraManager != null) {
				handler.cameraManager.stopPreview();
			}
			Message.obtain(handler.decodeThread.getHandler(), R.id.quit).sendToTarget();
			try {
				handler.decodeThread.join(500L);
			} catch (InterruptedException e) {}
			handler.removeMessages(R.id.decode_succeeded);
			handler.removeMessages(R.id.decode_failed);
		}
		// close the camera driver
		captureManager.closeDriver();
		// Without a surface, the callback added by ensureCamera is removed so the camera is not
		// opened from it later.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Scanning stops on pause, and ensureCamera restarts it in onResume.
		if (cameraPermitted) {
			stopScanning();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops every queued message and callback on the handler so none run after the screen is
		// gone.
		if (decodeHandler != null) {
			decodeHandler.removeCallbacksAndMessages(null);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (scanAnimView.getAnimation() != null) {
			scanAnimView.getAnimation().cancel();
			scanAnimView.clearAnimation();
		}
		BroadcastUtils.unregister(finishReceiver);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		if (holder == null) {
			LogUtils.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		hasSurface = true;
		// hasSurface is set first so ensureCamera and onGranted know the surface exists; opening
		// is posted to the main handler and runs after this callback returns.
		if (cameraPermitted) {
			application.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					initCamera2(holder);
				}
			});
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; closing the camera is left to stopScanning.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	/**
	 * Hands the decoded text back to a JS SDK caller as a code-type result; other callers get
	 * nothing here.
	 */
	public final void returnScanResult(String result) {
		if (fromJsSdk) {
			Intent intent = new Intent();
			intent.putExtra(Constants.KEY_SHOW_RESULT, true);
			intent.putExtra(Constants.RESULT_SCAN_TYPE, Constants.SCAN_TYPE_CODE);
			intent.putExtra(Constants.RESULT_SCAN_CODE, result);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * Like returnScanResult, but reports a success flag with the state type.
	 */
	public final void returnScanState(boolean result) {
		if (fromJsSdk) {
			Intent intent = new Intent();
			intent.putExtra(Constants.KEY_SHOW_RESULT, true);
			intent.putExtra(Constants.RESULT_SCAN_TYPE, Constants.SCAN_TYPE_STATE);
			intent.putExtra(Constants.RESULT_SCAN_STATE, result);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	private void initCamera2(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Guards against a second open, since onGranted, onResume and surfaceCreated can each call
		// this method.
		if (captureManager.isOpen()) {
			LogUtils.d(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}

		try {
			captureManager.openDriver(surfaceHolder);
			decodeHandler = new DecodeActivityHandler(this, captureManager, maxDecodeSize);

			// Width and height are taken swapped from the preview size, to match the flipped
			// orientation used below.
			int cameraWidth = captureManager.configManager.previewSize.height;
			int cameraHeight = captureManager.configManager.previewSize.width;

			int[] location = new int[2];
			cropView.getLocationInWindow(location);
			cropView.getMeasuredHeight();
			int viewX = location[0];
			// Window position of the crop view, with the status bar taken off so y is measured
			// from below it; if the bar height lookup fails, nothing is taken off.
			int viewY = location[1] - getStatusBarHeight();

			int cropX = captureContainer.getWidth();
			int cropY = captureContainer.getHeight();

			// 方向翻转
			int x = viewX * cameraWidth / cropX;
			int y = viewY * cameraHeight / cropY;

			int width = cropView.getWidth() * cameraWidth / cropX;
			int height = cropView.getHeight() * cameraHeight / cropY;

			cropRect = new Rect(x, y, x + width, y + height);
			LogUtils.log(TAG, "mCropRect = new " + x + y + " " + width + " " + height);
		} catch (IOException ioe) {
			LogUtils.logThrowable(TAG, ioe);
			showCameraPermissionDialog();
		} catch (RuntimeException e) {
			LogUtils.log(TAG, "Unexpected error initializing camera", e);
			showCameraPermissionDialog();
		}
	}

	/**
	 * Marks the camera as unusable; pressing OK creates a handler with no camera so gallery
	 * decoding still works.
	 */
	private void showCameraPermissionDialog() {
		cameraPermitted = false;
		WhistleUtils.showTipDialog(this, getString(R.string.tips), getString(R.string.permission_not_get_msg, PermissionUtils.getPermissionGroupLabel(this, Manifest.permission.CAMERA)), getString(R.string.ok_ok), false, new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                decodeHandler = new DecodeActivityHandler(QRDecodeActivity.this, maxDecodeSize);
            }
        });
    }

	/**
	 * Asks the handler to restart the preview after delayMS; does nothing before a handler exists.
	 */
	public final void restartPreviewDelayed(long delayMS) {
		if (decodeHandler != null) {
			decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	/**
	 * Reads the system status-bar height by reflection on the internal dimen class; any failure is
	 * printed and 0 is returned.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {

			Class<?> c = Class.forName("com.android.internal.R$dimen");

			Object o = c.newInstance();

			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());

			statusBarHeight = getResources().getDimensionPixelSize(x);

		} catch (Exception e) {

			e.printStackTrace();

		}
		return statusBarHeight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result of a screen started with request code 10101 goes to a JS SDK caller as a true
		// or false scan state.
		if (requestCode == 10101) {
			if (resultCode == Activity.RESULT_OK) {
				returnScanState(true);
			} else {
				returnScanState(false);
			}
		}
	}
}
