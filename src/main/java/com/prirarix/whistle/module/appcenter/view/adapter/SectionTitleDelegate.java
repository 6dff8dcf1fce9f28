/*
 * Binds AppBeans of item type 4 to the manage title layout, writing the app name and describe into
 * its title and desc views.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;

public final class SectionTitleDelegate implements AdapterDelegate {
   @Override
   public final void convert(DragViewHolder holder, Object item, int position) {
      item = (AppBean)item;
      holder.setText(R.id.title, ((AppBean)item).getApp_name());
      // desc's visibility is never changed here. An empty describe only clears its text and leaves
      // the view as the layout or an earlier bind left it.
      holder.setText(R.id.desc, ((AppBean)item).getDescribe());
   }

   @Override
   public final int getItemLayoutId() {
      return R.layout.item_my_app_manage_title;
   }

   @Override
   public final boolean isForViewType(Object item) {
      boolean notMatched = false;
      boolean matched = notMatched;
      // Every other item type gives false.
      if (((AppBean)item).getItemType() == 4) {
         matched = true;
      }

      return matched;
   }
}
