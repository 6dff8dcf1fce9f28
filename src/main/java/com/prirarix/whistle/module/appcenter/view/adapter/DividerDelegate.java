/*
 * Binds AppBeans of item type 3 to a divider row that holds three divider views, and the number
 * parsed from the app name picks which one shows. Style 3 also carries a description line, taken
 * from the bean's describe, that is hidden when that text is empty.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;

public final class DividerDelegate implements AdapterDelegate {
   @Override
   public final void convert(DragViewHolder holder, Object item, int position) {
      AppBean bean = (AppBean)item;
      // the app name carries the divider style number
      int dividerType = Integer.valueOf(bean.getApp_name());
      View divider1 = holder.getView(R.id.divider1);
      View divider2 = holder.getView(R.id.divider2);
      View divider3 = holder.getView(R.id.divider3);
      // Only the chosen divider takes space. A value other than 1 to 3 leaves
      // the views as a recycled holder last had them.
      if (dividerType == 1) {
         divider1.setVisibility(View.VISIBLE);
         divider2.setVisibility(View.GONE);
         divider3.setVisibility(View.GONE);
      } else if (dividerType == 2) {
         divider2.setVisibility(View.VISIBLE);
         divider1.setVisibility(View.GONE);
         divider3.setVisibility(View.GONE);
      } else if (dividerType == 3) {
         divider3.setVisibility(View.VISIBLE);
         divider1.setVisibility(View.GONE);
         divider2.setVisibility(View.GONE);
         // tv_desc is looked up inside divider3, so the description belongs only to style 3.
         TextView descView = (TextView)divider3.findViewById(R.id.tv_desc);
         String describe = bean.getDescribe();
         descView.setText(describe);
         int visibility;
         // A null or empty describe sets GONE, so the line takes no space. For example, "" gives
         // GONE and "Tools" gives VISIBLE.
         if (!TextUtils.isEmpty(describe)) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         descView.setVisibility(visibility);
      }
   }

   @Override
   public final int getItemLayoutId() {
      return R.layout.item_my_app_list_divider;
   }

   @Override
   public final boolean isForViewType(Object item) {
      boolean notMatched = false;
      boolean matched = notMatched;
      // Every other item type gives false, so the adapter must find a delegate for it elsewhere.
      if (((AppBean)item).getItemType() == 3) {
         matched = true;
      }

      return matched;
   }
}
