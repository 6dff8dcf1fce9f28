/*
 * Binds one AppBean into a ranked row of the app center list. It reads shared state from the
 * owning AppListFragment: sortType, dateFormat, the app's resources, the activity and the app
 * manager. Rows at positions 0 to 2 show a rank image taken from itemResId. Later rows show a
 * one-based rank number. The second text line shows popularity or a modified date, chosen by the
 * sort type. Each bind also attaches a fresh item click listener and a fresh AppCollectListener
 * for that row's bean.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.DragViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter;

import java.util.List;
import java.util.Map;

final class AppListAdapter extends SimpleRecyclerAdapter<AppBean> {
    /**
     * The Fragment.
     */
    final AppListFragment fragment;

    /**
     * Instantiates a new App list adapter.
     *
     * @param fragment      the fragment
     * @param context       the context
     * @param layoutId      the layout id
     * @param datas         the datas
     * @param itemResId     the top rank icons
     * @param categoryNames the category names
     */
    AppListAdapter(AppListFragment fragment, Context context, int layoutId, List<AppBean> datas, int[] itemResId, Map categoryNames) {
        // datas is handed to the base adapter; the fragment passes its own apps list here.
        super(context, layoutId, datas);
        this.fragment = fragment;
        // itemResId needs at least three entries, because convert indexes it with positions 0, 1
        // and 2.
        this.itemResId = itemResId;
        this.categoryNames = categoryNames;
    }

    /**
     * The Item res id.
     */
    private final int[] itemResId;
    /**
     * The Category names.
     */
    private final Map categoryNames;

    @Override
    protected final void convert(final DragViewHolder holder, AppBean pItem, final int position) {
        final AppBean bean = pItem;

        // For example, position 0 shows itemResId[0] and hides the number text.
        if (position < 3) {
            holder.setVisible(R.id.iv_top, true);
            ((ImageView) holder.getView(R.id.iv_top)).setImageResource(itemResId[position]);
            holder.setVisible(R.id.tv_top, false);
        } else {
            holder.setVisible(R.id.iv_top, false);
            holder.setVisible(R.id.tv_top, true);
            // Ranks are one-based, so position 3 shows "4".
            holder.setText(R.id.tv_top, position + 1 + "");
            int textSize = 16;
            // Position 99 shows "100". From there on the text drops from 16dip to 12dip.
            if (position > 98) {
                textSize = 12;
            }
            ((TextView) holder.getView(R.id.tv_top)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        holder.setText(R.id.app_name, bean.getApp_name());
        String s;
        // Only the "popularity" sort shows the popularity label. Any other sort type shows the
        // modified date instead.
        if (fragment.sortType.equals("popularity")) {
            s = fragment.app.getResources().getString(R.string.popularity) + " " + bean.getAppPopularity();
        } else {
            // The seconds value is multiplied by 1000L, so the product is computed as a long in
            // milliseconds. For example, 1,500,000,000 becomes 1,500,000,000,000.
            s = fragment.dateFormat.format(bean.getCs_mtime() * 1000L);
        }

        holder.setText(R.id.app_describe, s);
        // Categories missing from categoryNames fall back to the "other" label.
        String defaultS = fragment.app.getResources().getString(R.string.app_category_other);
        if (categoryNames.containsKey(bean.getCategory())) {
            defaultS = (String) categoryNames.get(bean.getCategory());
        }

        holder.setText(R.id.app_category, defaultS);

        holder.loadImage(R.id.app_icon, bean.getIcon());

        if (fragment.sortType.equals("time")) {
            // The new-app marker is only shown under the "time" sort.
            holder.setVisible(R.id.app_new_tip_bg, bean.isNewApp());
        } else {
            // Recycled holders keep the previous row's visibility, so the marker must be hidden
            // explicitly under the other sort types.
            holder.setVisible(R.id.app_new_tip_bg, false);
        }

        // Selected state and label both follow isCollection. AppCollectListener updates them in
        // place after a toggle.
        holder.getView(R.id.app_add_icon).setSelected(bean.isCollection());
        holder.setText(R.id.app_add_icon, bean.isCollection() ? fragment.app.getResources().getString(R.string.core_app_added) : fragment.app.getResources().getString(R.string.core_app_add));


        // Both listeners are created on every bind, so each one holds the bean currently bound to
        // this holder.
        holder.setOnClickListener(R.id.container, new ItemClickListener(this, bean));

        // The fragment's activity serves as the listener's Context.
        holder.setOnClickListener(R.id.app_add_icon, new AppCollectListener(this, bean, fragment.activity, fragment.appManager));

    }
}
