/*
 * Click handler that closes the given dialog and opens AnnounceDetailActivity for one
 * announcement, passing its id as "announceId" and its group id as "groupId". It extends
 * ContinuousClickListener, so the work is done in onContinuousClick.
 */
package com.prirarix.whistle.module.chat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.module.chat.view.AnnounceDetailActivity;

public final class AnnounceClickListener extends ContinuousClickListener {

	final AlertDialog dialog;

	final Context context;

	final GroupAnnounceBean bean;

	public AnnounceClickListener(AlertDialog dialog, Context context, GroupAnnounceBean bean) {
		this.dialog = dialog;
		this.context = context;
		this.bean = bean;
	}

	@Override
	public void onContinuousClick(View v) {
		// The dialog is closed before the detail screen starts.
		dialog.dismiss();

		Intent intent = new Intent(context, AnnounceDetailActivity.class);
		intent.putExtra("announceId", bean.getId());
		intent.putExtra("groupId", bean.getGroupId());
		context.startActivity(intent);
	}
}
