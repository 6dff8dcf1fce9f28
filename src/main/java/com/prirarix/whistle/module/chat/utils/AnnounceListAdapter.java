/*
 * List adapter for group announcements with one registered AnnounceItemDelegate, which accepts
 * every item, so all rows share one layout and binding.
 */
package com.prirarix.whistle.module.chat.utils;

import android.content.Context;

import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;

import java.util.List;

public final class AnnounceListAdapter extends MultiTypeAdapter<GroupAnnounceBean> {

	public AnnounceListAdapter(Context context, List<GroupAnnounceBean> dataSets) {
		super(context, dataSets);
		addItemViewDelegate(new AnnounceItemDelegate(this, context));
	}
}
