/*
 * Binds each AppBean of item type 0 or 5 to an app row, using one of two layouts that the mode
 * fixed at construction selects. In mode 0 the row shows a "new" flag. In mode 1 it shows an add
 * or delete icon that depends on whether the app is collected. Both modes set the name, a circular
 * head image and the row's visibility, all taken from the bean.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.AdapterDelegate;
import com.prirarix.baselib.image.ImageLoader2;

public final class AppItemDelegate implements AdapterDelegate {
   // 0: plain app list, 1: manage list with add/remove icon
   private int mode = 0;

   /**
    * The mode stays fixed for the instance. A value other than 0 or 1 gets the plain layout from
    * getItemLayoutId, but neither mode branch in convert runs, so only the name, head and row
    * visibility are bound.
    */
   public AppItemDelegate(int mode) {
      this.mode = mode;
   }

   @Override
   public final void convert(DragViewHolder holder, Object item, int position) {
      boolean visible = true;
      int visibility = View.VISIBLE;
      AppBean bean = (AppBean)item;
      // The holder's item is reassigned on every bind, so a recycled holder never keeps pointing
      // at an earlier bean.
      holder.item = bean;
      holder.setText(R.id.name, bean.getApp_name());
      if (this.mode == 0) {
         boolean showNewFlag;
         // The flag needs all three conditions: new, not collected and not recently used. For
         // example, a new app that is also collected gets false.
         if (!bean.isCollection() && !bean.isRecentUsed() && bean.isNewApp()) {
            showNewFlag = visible;
         } else {
            showNewFlag = false;
         }

         // The flag is set on every bind, whether true or false, so a recycled row cannot keep a
         // flag from an earlier app.
         holder.setVisible(R.id.new_flag, showNewFlag);
      }

      if (this.mode == 1) {
         int viewId = R.id.iv_add_icon;
         int iconRes;
         // Collected apps get the delete icon and all others get the add icon.
         if (bean.isCollection()) {
            iconRes = R.drawable.ic_app_manage_del;
         } else {
            iconRes = R.drawable.ic_app_manage_add;
         }

         holder.setImageResource(viewId, iconRes);
         viewId = R.id.iv_add_icon;
         boolean showAddIcon;
         // Only type 0 rows show the icon, so type 5 placeholder rows never offer add or delete.
         if (bean.getItemType() != 0) {
            showAddIcon = false;
         } else {
            showAddIcon = visible;
         }

         holder.setVisible(viewId, showAddIcon);
      }

      ImageView headView = (ImageView)holder.getView(R.id.head);
      // Type 5 rows show a placeholder instead of the app icon. The head is made invisible, so it
      // is hidden but keeps its space when describe is "first" at position 12.
      if (bean.getItemType() == 5) {
         ImageLoader2.loadCircleImage(WhistleApplication.getInstance(), R.drawable.shape_icon_app_manage_place_holder, headView);
         if ("first".equals(bean.getDescribe()) && position == 12) {
            visibility = View.INVISIBLE;
         } else {
            visibility = View.VISIBLE;
         }

         headView.setVisibility(visibility);
      } else {
         ImageLoader2.loadCircleImage(WhistleApplication.getInstance(), bean.getIcon(), headView);
         headView.setVisibility(View.VISIBLE);
      }

      // The bean's own visibility applies to the whole row, on top of the head visibility chosen
      // above.
      holder.itemView.setVisibility(bean.getVisibility());
   }

   @Override
   public final int getItemLayoutId() {
      int layoutId;
      if (this.mode == 1) {
         layoutId = R.layout.item_my_manage_app;
      } else {
         layoutId = R.layout.item_my_more_app;
      }

      return layoutId;
   }

   @Override
   public final boolean isForViewType(Object item) {
      AppBean bean = (AppBean)item;
      // Types 0 and 5 both come here. The cast throws ClassCastException for any item that is not
      // an AppBean.
      return bean.getItemType() == 0 || bean.getItemType() == 5;
   }
}
