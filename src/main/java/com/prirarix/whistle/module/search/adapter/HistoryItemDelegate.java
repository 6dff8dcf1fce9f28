/*
 * Renders the search-history row (type 4) as a flow of tappable keyword chips. convert parses the
 * item's text as a JSON list of keywords and rebuilds every chip on each bind. It also wires the
 * clear-history button to a listener created from the hosting SearchActivity.
 */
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

public final class HistoryItemDelegate
		implements AdapterDelegate
{
	@Override
	public final void convert(DragViewHolder holder, Object item, int position)
	{
		SearchItem searchItem = (SearchItem) item;
		FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.recent_search_fll);
		flowLayout.limitLines = true;
		// Holders are reused, so the old chips must go first; without this a rebound row would
		// append a second set of keywords.
		flowLayout.removeAllViews();
		// The history entry keeps its keywords as a JSON array of strings
		Type keywordListType = new HistoryItemDelegate$1(this).getType();
		List keywords = (List) WhistleUtils.gson.fromJson(searchItem.text, keywordListType);
		LogUtils.debug("history item", "item size: " + keywords.size());
		// Each element becomes one chip in list order; an empty array leaves the row with only the
		// clear button.
		for (String keyword : (List<String>) keywords)
		{
			WhistleApplication application = WhistleApplication.getInstance();
			TextView chip = new TextView(application);
			// -2 is WRAP_CONTENT on both sides, so each chip sizes to its text, and the 8dp/6dp
			// margins set the gaps the flow layout keeps between chips.
			ViewGroup.MarginLayoutParams chipParams = new ViewGroup.MarginLayoutParams(-2, -2);
			chip.setTextColor(application.getResources().getColor(R.color.text_color_66));
			chip.setBackgroundDrawable(application.getResources().getDrawable(R.drawable.shape_bg_recent_search_item));
			// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text stays 12dp and does not follow
			// the system font-size setting.
			chip.setTextSize(1, 12.0F);
			chipParams.setMargins(DensityUtils.dp2px(application, 8.0F), DensityUtils.dp2px(application, 6.0F), DensityUtils.dp2px(application, 8.0F), DensityUtils.dp2px(application, 6.0F));
			chip.setPadding(DensityUtils.dp2px(application, 18.0F), DensityUtils.dp2px(application, 6.0F), DensityUtils.dp2px(application, 18.0F), DensityUtils.dp2px(application, 6.0F));
			chip.setLayoutParams(chipParams);
			chip.setText(keyword);
			// The listener captures the holder and this chip's keyword, so each chip carries its
			// own text.
			chip.setOnClickListener(new HistoryItemDelegate$2(this, holder, keyword));
			flowLayout.addView(chip);
		}
		// The cast requires the row's context to be a SearchActivity; any other host throws
		// ClassCastException here.
		holder.setOnClickListener(R.id.btn_clear_history, new SearchActivity$2((SearchActivity) holder.itemView.getContext()));
	}

	@Override
	public final boolean isForViewType(Object item)
	{
		return ((SearchItem) item).type == 4;
	}

	@Override
	public final int getItemLayoutId()
	{
		return R.layout.item_search_history;
	}
}
