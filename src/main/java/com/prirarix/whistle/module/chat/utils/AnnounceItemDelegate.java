/*
 * Binds every row of AnnounceListAdapter; isForViewType returns true, so each item is cast to
 * GroupAnnounceBean. convert builds a title led by a read or unread icon and shows the content, an
 * optional rounded image, the signature and a read count. It also wires the read count to
 * AnnounceReadClickListener. The context must be a GroupAnnounceListActivity, since its launch
 * intent decides whether the count shows.
 */
package com.prirarix.whistle.module.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.RoundedImageView;
import com.prirarix.whistle.module.chat.view.GroupAnnounceListActivity;

final class AnnounceItemDelegate implements AdapterDelegate {

	final AnnounceListAdapter adapter;

	final Context context;

	AnnounceItemDelegate(AnnounceListAdapter adapter, Context context) {
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_announce_list_layout;
	}

	@Override
	public boolean isForViewType(Object item) {
		return true;
	}

	@Override
	public void convert(DragViewHolder holder, Object object, int position) {
		GroupAnnounceBean bean = (GroupAnnounceBean) object;
		String title = bean.getTitle();
		// The icon follows bean.isUserRead(): a read announcement gets icon_readed_announce and an
		// unread one gets icon_unread_announce.
		int iconRes = bean.isUserRead() ? R.drawable.icon_readed_announce : R.drawable.icon_unread_announce;
		// the two leading spaces leave room for the read-state icon
		SpannableString titleText = new SpannableString("  " + (TextUtils.isEmpty(title) ? "" : title));
		Drawable icon = context.getResources().getDrawable(iconRes);
		// CenteredImageSpan takes its width and height from these bounds, so without them the icon
		// would get no size.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		// The span covers index 0 only, so the icon replaces the first space and the second stays
		// as a gap before the title; a null or empty title leaves just icon and gap.
		titleText.setSpan(new CenteredImageSpan(icon), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.setText(R.id.tv_title, titleText);
		holder.setText(R.id.tv_content, bean.getContent());

		String imageUrl = bean.getImageUrl();
		// Visibility is set on every bind, and the image is loaded only when a URL exists.
		holder.setVisible(R.id.iv_image, !TextUtils.isEmpty(imageUrl));
		if (!TextUtils.isEmpty(imageUrl)) {
			RoundedImageView roundedImageView = (RoundedImageView) holder.getView(R.id.iv_image);
			// Corners are rounded by 3dp, converted to pixels for this device.
			roundedImageView.cornerRadius = DensityUtils.dp2px(context, 3f);
			ImageLoaderUtils.displayImage(roundedImageView, imageUrl, ImageLoaderUtils.defaultOptions, null);
		}
		holder.setText(R.id.tv_signature, bean.getAnnounceSign());
		// The read count is turned into a string and fills the format argument.
		holder.setText(R.id.tv_count_people, context.getResources().getString(R.string.core_people_read_count, bean.getReadCount() + ""));
		// The count shows only when the launch intent has intent_is_group_admin true; if the extra
		// is missing it defaults to false and the count stays hidden.
		holder.setVisible(R.id.tv_count_people, ((GroupAnnounceListActivity) context).getIntent().getBooleanExtra("intent_is_group_admin", false));
		holder.setOnClickListener(R.id.tv_count_people, new AnnounceReadClickListener(this, bean));
	}
}
