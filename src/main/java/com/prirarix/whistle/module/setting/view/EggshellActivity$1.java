/*
 * Click handler for the switch-school button. Each click builds a fresh confirmation dialog, and
 * its cancel and ok buttons forward to an EggshellActivity$1$1 created for that dialog.
 */
package com.prirarix.whistle.module.setting.view;

import android.app.Dialog;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.ConfirmDialog;
import com.prirarix.whistle.R;

/**
 * "Switch school" button: asks for confirmation, and {@link EggshellActivity$1$1} then signs out to
 * the welcome screen, where a school can be chosen again.
 */
final class EggshellActivity$1 extends ContinuousClickListener
{

	EggshellActivity$1(EggshellActivity eggshellActivity)
	{
		activity = eggshellActivity;
	}

	@Override
	public final void onContinuousClick(View v)
	{
		// A one-slot array lets the button listeners, made before the EggshellActivity$1$1 that
		// needs the dialog, reach that object later. The slot is filled before show(), so a tap
		// never finds it null.
		final EggshellActivity$1$1[] answer = new EggshellActivity$1$1[1];
		Dialog dialog = new ConfirmDialog(activity, activity.getString(R.string.change_school), activity.getString(R.string.change_school_confirm),
				activity.getString(R.string.cancel), activity.getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						answer[0].onCancel();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						answer[0].onConfirm();
					}
				});
		answer[0] = new EggshellActivity$1$1(this, dialog);
		dialog.show();
	}

	final EggshellActivity activity;
}
