/*
 * Opens miidRecordUrl through WhistleUtils.openUrl when the record line is tapped; AboutActivity
 * attaches it only when that URL is non-empty.
 */
package com.prirarix.whistle.module.setting.view;

import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class AboutActivity$1 extends ContinuousClickListener
{
	final AboutActivity activity;

	AboutActivity$1(AboutActivity paramAboutActivity)
	{
		super(333);
		this.activity = paramAboutActivity;
	}

	@Override
	public final void onContinuousClick(View paramView)
	{
		WhistleUtils.openUrl(this.activity, this.activity.miidRecordUrl);
	}
}
