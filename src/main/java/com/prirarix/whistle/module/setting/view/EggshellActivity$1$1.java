/*
 * Listener created by EggshellActivity$1 for a Dialog: confirming logs the user out to the welcome
 * screen, and both choices dismiss the dialog.
 */
package com.prirarix.whistle.module.setting.view;

import android.app.Dialog;

import com.prirarix.whistle.common.manager.ActionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class EggshellActivity$1$1 implements ActionManager.LoginStateListener
{

	EggshellActivity$1$1(EggshellActivity$1 listener, Dialog confirmDialog)
	{
		outer = listener;
		dialog = confirmDialog;
	}

	@Override
	public final void onConfirm()
	{
		// Logout runs before the dismiss, using the activity held by EggshellActivity$1.
		WhistleUtils.logoutToWelcome(outer.activity);
		dialog.dismiss();
	}

	@Override
	public final void onCancel()
	{
		dialog.dismiss();
	}

	final EggshellActivity$1 outer;
	final Dialog dialog;
}
