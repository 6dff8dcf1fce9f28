/*
 * Opens AnnounceReadDetailsActivity for one announcement, passing its id under "announce_id". The
 * activity is started with the context of the delegate that built the row.
 */
package com.prirarix.whistle.module.chat.utils;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.module.chat.view.AnnounceReadDetailsActivity;

final class AnnounceReadClickListener implements View.OnClickListener {

	final AnnounceItemDelegate delegate;

	final GroupAnnounceBean bean;

	AnnounceReadClickListener(AnnounceItemDelegate delegate, GroupAnnounceBean bean) {
		this.delegate = delegate;
		this.bean = bean;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(delegate.context, AnnounceReadDetailsActivity.class);
		intent.putExtra("announce_id", bean.getId());
		delegate.context.startActivity(intent);
	}
}
