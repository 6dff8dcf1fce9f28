/*
 * Renders notice search results (type 3): a highlighted title, a tag telling sent from received, a
 * signature line and the formatted time. Direction 1 shows the sent label and any other value the
 * received label. For direction 2 the signature comes from the stored app JSON. Otherwise it comes
 * from the notice content, and sent notices with none fall back to the current user's organization
 * and name.
 */
package com.prirarix.whistle.module.search.adapter;

import android.text.TextUtils;

import com.prirarix.baselib.util.UiUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;
import com.prirarix.whistle.module.search.model.SearchItem;

public final class NoticeItemDelegate
		implements AdapterDelegate
{
	@Override
	public final void convert(DragViewHolder holder, Object item, int position)
	{
		SearchItem searchItem = (SearchItem) item;
		holder.setText(R.id.tv_notice_title, AppDialogUtils.highlightKeyword(holder.itemView.getContext(), searchItem.text, searchItem.keyword));
		// A new rounded background is created on every bind instead of being kept per holder.
		holder.getView(R.id.tv_notice_flag).setBackground(UiUtils.createRoundBackground(holder.itemView.getContext(), 2, 26));
		holder.setText(R.id.tv_notice_flag, 1 == searchItem.direction ? holder.itemView.getContext().getResources().getString(R.string.sent_notice) : holder.itemView.getContext().getResources().getString(R.string.received_notice));
		if (2 == searchItem.direction)
		{
			// The app's name becomes the signature; an absent appJson parses to null and takes the
			// empty branch.
			AppBean appBean = WhistleUtils.gson.fromJson(searchItem.appJson, AppBean.class);
			if (appBean == null)
			{
				// Setting an explicit empty string keeps a reused row from showing the previous
				// item's signature.
				holder.setText(R.id.tv_notice_signature, "");
			}
			else
			{
				holder.setText(R.id.tv_notice_signature, TextFormatUtils.formatSignature(WhistleApplication.getInstance(), appBean.getApp_name()));
			}
		}
		else
		{
			NoticeContentBean noticeContent = WhistleUtils.gson.fromJson(searchItem.content, NoticeContentBean.class);
			// A non-empty signature in the notice content wins for every direction other than 2.
			if ((noticeContent != null) && (!TextUtils.isEmpty(noticeContent.getSignature())))
			{
				holder.setText(R.id.tv_notice_signature, TextFormatUtils.formatSignature(WhistleApplication.getInstance(), noticeContent.getSignature()));
			}
			else if (1 == searchItem.direction)
			{
				// A sent notice without its own signature is signed with the user's organization and name
				WhistleApplication application = WhistleApplication.getInstance();
				String signature = application.getCurrentUser().getName();
				// With at least one organization, the first one's name is placed before the user
				// name with a space, e.g. "Math Dept" and "Sam" give "Math Dept Sam"; with none,
				// or a null first entry, only the user name is used.
				if (!CollectionUtils.isEmpty(application.getCurrentUser().getOrg()))
				{
					OrgInfoBean firstOrg = (OrgInfoBean) application.getCurrentUser().getOrg().get(0);
					if (firstOrg != null) {
						signature = firstOrg.getName() + " " + signature;
					}
				}
				holder.setText(R.id.tv_notice_signature, TextFormatUtils.formatSignature(WhistleApplication.getInstance(), signature));
			}
			else
			{
				// Received notices without a content signature get an empty line rather than the
				// user's name.
				holder.setText(R.id.tv_notice_signature, "");
			}
		}
		holder.setText(R.id.tv_datetime, DateUtils.formatTime(searchItem.time));
	}

	@Override
	public final boolean isForViewType(Object item)
	{
		return 3 == ((SearchItem) item).type;
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.item_search_notice;
	}
}
