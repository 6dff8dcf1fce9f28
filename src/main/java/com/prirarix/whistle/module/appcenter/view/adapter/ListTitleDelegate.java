/*
 * Binds AppBeans of item type 1 to a list title row, writing the app name as the title and
 * describe as the description.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.text.TextUtils;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;

public final class ListTitleDelegate implements AdapterDelegate {
   @Override
   public final void convert(DragViewHolder holder, Object item, int position) {
      item = (AppBean)item;
      holder.setText(R.id.title, ((AppBean)item).getApp_name());
      holder.setText(R.id.desc, ((AppBean)item).getDescribe());
      // XOR with true negates isEmpty, so desc is shown only for a non-null, non-empty describe.
      // Its text is still set first, even when it is then hidden.
      holder.setVisible(R.id.desc, TextUtils.isEmpty(((AppBean)item).getDescribe()) ^ true);
   }

   @Override
   public final int getItemLayoutId() {
      return R.layout.item_my_app_list_title;
   }

   @Override
   public final boolean isForViewType(Object item) {
      boolean notMatched = false;
      boolean matched = notMatched;
      // Every other item type gives false.
      if (((AppBean)item).getItemType() == 1) {
         matched = true;
      }

      return matched;
   }
}
