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

/**
 * Renders type 3 search items as notices. Direction 1 is labelled as sent; any other direction is
 * labelled as received.
 */
public final class NoticeItemDelegate
		implements AdapterDelegate
{
	@Override
	public final void convert(DragViewHolder paramDragViewHolder, Object paramObject, int paramInt)
	{
		SearchItem localSearchItem = (SearchItem) paramObject;
		paramDragViewHolder.setText(R.id.tv_notice_title, AppDialogUtils.highlightKeyword(paramDragViewHolder.itemView.getContext(), localSearchItem.text, localSearchItem.keyword));
		paramDragViewHolder.getView(R.id.tv_notice_flag).setBackground(UiUtils.createRoundBackground(paramDragViewHolder.itemView.getContext(), 2, 26));
		paramDragViewHolder.setText(R.id.tv_notice_flag, 1 == localSearchItem.direction ? paramDragViewHolder.itemView.getContext().getResources().getString(R.string.sent_notice) : paramDragViewHolder.itemView.getContext().getResources().getString(R.string.received_notice));
		// For direction 2 the signature is the name of the app stored in appJson; when no app can
		// be read, the signature is empty.
		if (2 == localSearchItem.direction)
		{
			AppBean localAppBean = WhistleUtils.gson.fromJson(localSearchItem.appJson, AppBean.class);
			if (localAppBean == null)
			{
				paramDragViewHolder.setText(R.id.tv_notice_signature, "");
			}
			else
			{
				paramDragViewHolder.setText(R.id.tv_notice_signature, TextFormatUtils.formatSignature(WhistleApplication.getInstance(), localAppBean.getApp_name()));
			}
		}
		else
		{
			// For other directions a signature in the notice content wins over any fallback.
			NoticeContentBean localNoticeContentBean = WhistleUtils.gson.fromJson(localSearchItem.content, NoticeContentBean.class);
			if ((localNoticeContentBean != null) && (!TextUtils.isEmpty(localNoticeContentBean.getSignature())))
			{
				paramDragViewHolder.setText(R.id.tv_notice_signature, TextFormatUtils.formatSignature(WhistleApplication.getInstance(), localNoticeContentBean.getSignature()));
			}
			else if (1 == localSearchItem.direction)
			{
				// A sent notice without its own signature is signed with the user's organization and name
				WhistleApplication localApplication = WhistleApplication.getInstance();
				String str = localApplication.getCurrentUser().getName();
				if (!CollectionUtils.isEmpty(localApplication.getCurrentUser().getOrg()))
				{
					// Only the first organization is used, so org "A" and user "B" give "A B";
					// without one, the name alone is used.
					OrgInfoBean localOrgInfoBean = (OrgInfoBean) localApplication.getCurrentUser().getOrg().get(0);
					if (localOrgInfoBean != null) {
						str = localOrgInfoBean.getName() + " " + str;
					}
				}
				paramDragViewHolder.setText(R.id.tv_notice_signature, TextFormatUtils.formatSignature(WhistleApplication.getInstance(), str));
			}
			else
			{
				// A received notice with no signature of its own shows an empty signature.
				paramDragViewHolder.setText(R.id.tv_notice_signature, "");
			}
		}
		paramDragViewHolder.setText(R.id.tv_datetime, DateUtils.formatTime(localSearchItem.time));
	}

	@Override
	public final boolean isForViewType(Object paramObject)
	{
		return 3 == ((SearchItem) paramObject).type;
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.item_search_notice;
	}
}
