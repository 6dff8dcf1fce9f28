/*
 * Renders search results of type 2 in the multi-type search list: the adapter picks this delegate
 * through isForViewType, inflates the layout from getItemLayoutId, then calls convert to bind the
 * app name and icon.
 */
package com.prirarix.whistle.module.search.adapter;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;
import com.prirarix.whistle.module.search.model.SearchItem;

public final class AppItemDelegate
		implements AdapterDelegate
{
	@Override
	public final void convert(DragViewHolder holder, Object item, int position)
	{
		SearchItem searchItem = (SearchItem) item;
		// The name is highlighted against the keyword stored on the item itself, so each row marks
		// the query it matched.
		holder.setText(R.id.name, AppDialogUtils.highlightKeyword(holder.itemView.getContext(), searchItem.text, searchItem.keyword));
		holder.loadImage(R.id.head, searchItem.icon);
	}

	@Override
	public final boolean isForViewType(Object item)
	{
		return ((SearchItem) item).type == 2;
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.item_my_app;
	}
}
