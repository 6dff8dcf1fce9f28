/*
 * Confirms or cancels a web login that was started by scanning a QR code, using the scanned text
 * from the "result" extra. With a scan result, checkScanStatus first asks the server for the
 * code's status; the confirm button and the cancel link then call setWebScanStatus with type
 * "login" or "cancel". Each request gets a ScanStatusCallback tagged with the action that sent it.
 * One response handler can then switch the view between confirm and rescan states, close the
 * screen, or keep the action in pendingAction for the loading view's retry. An empty result shows
 * the rescan state at once and sends no request.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class QRCodeLoginActivity extends IphoneTitleBarActivity implements View.OnClickListener {
	/**
	 * Action codes: WEB_LOGIN tags the status check and the confirm view, WEB_LOGIN_SCAN tags the
	 * login request and the rescan view, and WEB_LOGIN_CANCEL tags the cancel request.
	 */
	private static final int	WEB_LOGIN_SCAN	= 1002;
	private static final int	WEB_LOGIN_CANCEL= 1003;
	private static final int	WEB_LOGIN		= 1001;

	/**
	 * Starts at WEB_LOGIN, so updateViewState(WEB_LOGIN) changes no view until another state has
	 * been shown.
	 */
	private int					state			= WEB_LOGIN;
	private TextView			tipsView;
	private Button				confirmButton;
	private TextView			cancelView;
	private String				scanResult;
	/**
	 * Action that the loading view's retry resends; it stays 0, which matches no case, until a
	 * request is blocked offline or gets status 404.
	 */
	private int pendingAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays cancelled unless a confirmed login replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.activity_login_qrcode);

		scanResult = getIntent().getStringExtra("result");
		setTitleBgColor(getResources().getColor(R.color.WhiteColor));
		setIphoneTitle("");
		getTitleBarDivider().setVisibility(View.GONE);

		tipsView = (TextView) findViewById(R.id.tv_qrcode_login_failed_tips);

		confirmButton = (Button) findViewById(R.id.btn_login_qrcode);
		cancelView = (TextView) findViewById(R.id.tv_qrcode_login_cancel);
		confirmButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		if (TextUtils.isEmpty(scanResult)) {
			updateViewState(WEB_LOGIN_SCAN);
		} else {
			// When offline, no request is sent; the status check is stored so onRetry can send it.
			if (WhistleUtils.checkNetworkAvailable(this,getAnanLoadingView())) {
				checkScanStatus();
			} else {
				pendingAction = WEB_LOGIN;
			}
			setLoadingViewListener(new WhistleLoadingView.ActionListener() {
				@Override
				public void onRetry() {
					switch (pendingAction){
						case WEB_LOGIN:
							checkScanStatus();
							break;
						case WEB_LOGIN_SCAN:
							setWebScanStatus("login", WEB_LOGIN_SCAN);
							break;
						case WEB_LOGIN_CANCEL:
							setWebScanStatus("cancel", WEB_LOGIN_CANCEL);
							break;
					}
				}

				@Override
				public void onClick(View v) {}
			});
		}
	}
	
	/**
	 * Swaps the button's text and background and which of the tips and cancel views is shown; a
	 * repeat of the current state is skipped.
	 */
	private void updateViewState(int state) {
		if (this.state != state) {
			switch (state) {
			case WEB_LOGIN:
				confirmButton.setText(R.string.confirm_login);
				confirmButton.setBackgroundResource(R.drawable.selector_bg_btn_login);
				tipsView.setVisibility(View.INVISIBLE);
				cancelView.setVisibility(View.VISIBLE);
				break;
			case WEB_LOGIN_SCAN:
				confirmButton.setText(R.string.rescan);
				confirmButton.setBackgroundResource(R.drawable.selector_bg_btn_qrcode_failed);
				tipsView.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.INVISIBLE);
				break;
			}
			this.state = state;
		}
	}
	
	private void checkScanStatus() {
		setLoadingViewState(1);
		String studentNum = application.getCurrentUser().getStudent_number();
		ScanStatusCallback callback = new ScanStatusCallback(actLoadingView, WEB_LOGIN);
		HashMap<String, String> params = new HashMap<>();
		params.put("student_number", studentNum);
		params.put("whistle_info", scanResult);
		Type type = new TypeToken<DataObject>() {}.getType();
		// The callback is tagged WEB_LOGIN, so on success only the confirm view is shown and the
		// screen stays open.
		HttpExecutor.execute(new HttpResponse2(100040, "m=user&a=scanQRStatus", params, callback, type, HttpRequest.HttpMethod.GET));
	}

	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_qrcode:
			// In the rescan state the button only closes this screen.
			if (state == WEB_LOGIN) {
				// 确定登录
				setWebScanStatus("login", WEB_LOGIN_SCAN);
			} else {
				// 重新扫一扫
				finish();
			}
			break;
		case R.id.tv_qrcode_login_cancel:
			// 取消登录
			setWebScanStatus("cancel", WEB_LOGIN_CANCEL);
			break;
		}
	}

	/**
	 * Sends the same parameters as checkScanStatus plus type; action tags the callback so the
	 * response knows whether to report success and close.
	 */
	private void setWebScanStatus(String type, final int action) {
		setLoadingViewState(1);
		String studentNum = application.getCurrentUser().getStudent_number();
		ScanStatusCallback callback = new ScanStatusCallback(actLoadingView, action);
		HashMap<String, String> params = new HashMap<>();
		params.put("student_number", studentNum);
		params.put("whistle_info", scanResult);
		params.put("type", type);
		Type resultType = new TypeToken<DataObject>() {}.getType();
		HttpExecutor.execute(new HttpResponse2(100041, "m=user&a=setWebScanQRStatus", params, callback, resultType, HttpRequest.HttpMethod.GET));
	}

	private final class ScanStatusCallback extends HttpCallback{

		private int requestState;
		public ScanStatusCallback(WhistleLoadingView loadingView,int requestState) {
			super(loadingView);
			this.requestState = requestState;
		}
		@Override
		public void onResponse(HttpResponse2 response) {
			super.onResponse(response);
			// response.data is read as a DataObject, which matches the TypeToken each request
			// passes.
			DataObject dataObject = (DataObject)response.data;
			// On 404 the loading view is left as it is, and the action is kept so onRetry can
			// resend it.
			if(!dataObject.isOk() && dataObject.getStatus() == 404){
				pendingAction = requestState;
			}else if(!dataObject.isOk() && (dataObject.getStatus() == 8020 || dataObject.getStatus() == 90001 ||dataObject.getStatus() == 8022)){
				loadingView.hide();
				updateViewState(WEB_LOGIN_SCAN);
			}else if (dataObject.isOk()) {
				loadingView.hide();
				updateViewState(WEB_LOGIN);
				// A confirmed login sets RESULT_OK and broadcasts the scan-finish action that
				// QRDecodeActivity's receiver listens for, then closes; a successful cancel only
				// closes.
				if (requestState == WEB_LOGIN_SCAN) {
					setResult(Activity.RESULT_OK);
					BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_activity_qrcode_scan_finish");
					finish();
				} else if(requestState == WEB_LOGIN_CANCEL) {
					finish();
				}
			}
		}
	}
}
