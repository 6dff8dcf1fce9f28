package com.prirarix.whistle.module.search.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.LogUtils;
import com.prirarix.baselib.widget.FlowLayout;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;
import com.prirarix.whistle.module.search.SearchActivity;
import com.prirarix.whistle.module.search.SearchActivity$2;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Renders the type 4 history item as a flow of keyword chips, one chip per stored keyword.
 */
public final class HistoryItemDelegate
		implements AdapterDelegate
{
	@Override
	public final void convert(DragViewHolder paramDragViewHolder, Object paramObject, int paramInt)
	{
		SearchItem localSearchItem = (SearchItem) paramObject;
		FlowLayout localFlowLayout = (FlowLayout) paramDragViewHolder.getView(R.id.recent_search_fll);
		localFlowLayout.limitLines = true;
		// Holders are reused, so the old chips are removed before new ones are added.
		localFlowLayout.removeAllViews();
		// The history entry keeps its keywords as a JSON array of strings
		Type localType = new HistoryItemDelegate$1(this).getType();
		List localList = (List) WhistleUtils.gson.fromJson(localSearchItem.text, localType);
		LogUtils.debug("history item", "item size: " + localList.size());
		for (String str : (List<String>) localList)
		{
			WhistleApplication localApplication = WhistleApplication.getInstance();
			TextView localTextView = new TextView(localApplication);
			// -2 is WRAP_CONTENT for both width and height.
			ViewGroup.MarginLayoutParams localMarginLayoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
			localTextView.setTextColor(localApplication.getResources().getColor(R.color.text_color_66));
			localTextView.setBackgroundDrawable(localApplication.getResources().getDrawable(R.drawable.shape_bg_recent_search_item));
			// Unit 1 is COMPLEX_UNIT_DIP, so the text is 12dp.
			localTextView.setTextSize(1, 12.0F);
			// Margins and padding are given in dp and converted to pixels for the current density.
			localMarginLayoutParams.setMargins(DensityUtils.dp2px(localApplication, 8.0F), DensityUtils.dp2px(localApplication, 6.0F), DensityUtils.dp2px(localApplication, 8.0F), DensityUtils.dp2px(localApplication, 6.0F));
			localTextView.setPadding(DensityUtils.dp2px(localApplication, 18.0F), DensityUtils.dp2px(localApplication, 6.0F), DensityUtils.dp2px(localApplication, 18.0F), DensityUtils.dp2px(localApplication, 6.0F));
			localTextView.setLayoutParams(localMarginLayoutParams);
			localTextView.setText(str);
			// Each chip's listener carries its own keyword.
			localTextView.setOnClickListener(new HistoryItemDelegate$2(this, paramDragViewHolder, str));
			localFlowLayout.addView(localTextView);
		}
		// The clear button is rebound on every bind so it always acts on the current holder.
		paramDragViewHolder.setOnClickListener(R.id.btn_clear_history, new SearchActivity$2((SearchActivity) paramDragViewHolder.itemView.getContext()));
	}

	@Override
	public final boolean isForViewType(Object paramObject)
	{
		return ((SearchItem) paramObject).type == 4;
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.item_search_history;
	}
}
