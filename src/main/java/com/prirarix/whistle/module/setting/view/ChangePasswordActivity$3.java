/*
 * Handles the result of the password-change request. Success shows a confirmation and closes the
 * screen; a failure with status 60054 shows the wrong-current-password message; every other
 * failure goes to the HttpCallback default.
 */
package com.prirarix.whistle.module.setting.view;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;

final class ChangePasswordActivity$3 extends HttpCallback
{

	/**
	 * The loading view goes to HttpCallback so the base class can manage it. The activity is kept
	 * for toasts and for closing it.
	 */
	ChangePasswordActivity$3(ChangePasswordActivity changepasswordactivity, WhistleLoadingView loadingview)
	{
		super(loadingview);
		activity = changepasswordactivity;
	}

	@Override
	public final void onSuccess(HttpResponse2 response)
	{
		super.onSuccess(response);
		MessageToast.createWithResId(activity, R.string.change_password_succeed, 0).show();
		activity.finish();
	}

	@Override
	public final void onFailure(HttpResponse2 response)
	{
		// This branch skips super.onFailure, so it must dismiss the loading view itself and show
		// its own message instead of the default failure handling.
		if(((DataObject)response.data).getStatus() == 60054)
		{
			activity.dismissLoadingView();
			MessageToast.createWithResId(activity, R.string.change_current_password_error, 0).show();
		} else
		{
			super.onFailure(response);
		}
	}

	final ChangePasswordActivity activity;
}
