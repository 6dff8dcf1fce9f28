/*
 * Renders AppBeans of item type 6 as category headings, putting the app name into the title of its
 * own layout.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;

public final class CategoryTitleDelegate implements AdapterDelegate {
   @Override
   public final void convert(DragViewHolder holder, Object item, int position) {
      holder.setText(R.id.title, ((AppBean)item).getApp_name());
   }

   @Override
   public final int getItemLayoutId() {
      return R.layout.item_my_app_list_category_title;
   }

   @Override
   public final boolean isForViewType(Object item) {
      boolean notMatched = false;
      boolean matched = notMatched;
      // Every other item type gives false. An item that is not an AppBean throws
      // ClassCastException at the cast.
      if (((AppBean)item).getItemType() == 6) {
         matched = true;
      }

      return matched;
   }
}
