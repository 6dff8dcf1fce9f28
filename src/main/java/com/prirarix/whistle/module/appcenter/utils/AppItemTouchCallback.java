/*
 * Drag-to-reorder rules for the app manage list under ItemTouchHelper. getMovementFlags caches the
 * AppManageAdapter and lets only collected items move. onMove then edits the adapter's list in
 * place: it refuses drops on title rows (type 1) and dividers (type 3), steps over the placeholder
 * and divider when the main page already holds 11 apps, and treats placeholders (type 5) as
 * section ends. When a drag ends, clearView copies the adapter's main and collection lists into
 * MyAppMangeHelper, whose collection JSON the presenter saves.
 */
package com.prirarix.whistle.module.appcenter.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.Collections;
import java.util.List;

public final class AppItemTouchCallback extends ItemTouchHelper.Callback {
    private final String logTag;
    private AppManageAdapter adapter;

    public AppItemTouchCallback() {
        super();
        logTag = "ManageAppItemTouchCallback";
    }

    /**
     * Moves the dragged item to the target position; returns true if the list changed.
     */
    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder viewHolder2) {
        boolean answer = false;
        final List<AppBean> apps = adapter.getData();
        final int fromPosition = viewHolder.getAdapterPosition();
        final int toPosition = viewHolder2.getAdapterPosition();
        final AppBean appBean1 = apps.get(fromPosition);
        final AppBean appBean2 = apps.get(toPosition);
        LogUtils.d(logTag, "ItemTouchHelper onMove fromPosition " + fromPosition + "    toPosition:" + toPosition);
        if (appBean2.getItemType() != 1 && appBean2.getItemType() != 3) {
            // 首页应用已满
            if (adapter.getMainAppCount() == 11) {
                // With 11 main apps, buildManageAppList lays the rows out as the title at 0, main
                // apps at 1 to 11, the "first" placeholder at 12 and its divider at 13, so the
                // first other collected app sits at 14.
                LogUtils.d(logTag, "ItemTouchHelper3 onMove \u9996\u9875\u6ee1\u4e86 \u9996\u9875\u6ee1\u4e86 !!!");
                LogUtils.d(logTag, "ItemTouchHelper3 onMove fromPosition " + fromPosition + "    toPosition:" + toPosition);
                // Dragging a lower app into the full main area bumps the last main app out. For 15
                // to 5, the dragged app first moves to 14 and is then swapped with the main app at
                // 11; 13 and 12 are skipped, and it walks down to 5. Main apps 5 to 10 shift to 6
                // to 11, and the old 11th lands at 14.
                if (fromPosition > 12 && toPosition <= 12) {
                    for (int i = fromPosition; i > toPosition; --i) {
                        if (i == 14) {
                            Collections.swap(apps, i, 11);
                        } else if (i != 13 && i != 12) {
                            Collections.swap(apps, i, i - 1);
                        }
                    }
                    adapter.notifyItemMoved(fromPosition, toPosition == 12 ? toPosition - 1 : toPosition);
                    adapter.notifyItemChanged(12);
                    adapter.notifyItemChanged(13);
                    return true;
                }
                // Here the dragged app comes from the main area, so dropping it on the placeholder
                // makes it the last of the 11 main apps.
                if (toPosition == 12) {
                    apps.remove(fromPosition);
                    apps.add(11, appBean1);
                    adapter.notifyItemMoved(fromPosition, 11);
                    return true;
                }
            }
            // Between ordinary rows the move goes through only when the target is collected;
            // removing and reinserting shifts the rows in between by one.
            if (appBean2.getItemType() != 5) {
                if (appBean2.isCollection()) {
                    apps.remove(fromPosition);
                    apps.add(toPosition, appBean1);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    answer = true;
                }
            } else {
                LogUtils.d(logTag, "ItemTouchHelper233 onMove on placeholder !!!");
                LogUtils.d(logTag, "ItemTouchHelper233 onMove on toPosition\uff1a  " + toPosition);
                // The app is put just before the placeholder, so if it already sits there nothing
                // moves. Moving down inserts one slot earlier because the removal shifted the
                // placeholder up: from 3 onto a placeholder at 6, the app lands at 5. Moving up
                // takes the placeholder's slot and pushes the placeholder down.
                if (toPosition - fromPosition == 1) {
                    answer = false;
                } else {
                    if (fromPosition > toPosition) {
                        apps.remove(fromPosition);
                        apps.add(toPosition, appBean1);
                        adapter.notifyItemMoved(fromPosition, toPosition);
                    } else {
                        apps.remove(fromPosition);
                        apps.add(toPosition - 1, appBean1);
                        adapter.notifyItemMoved(fromPosition, toPosition - 1);
                    }
                    answer = true;
                }
            }
        } else {
            answer = false;
        }
        return answer;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int doCoerce) {
        // 2 is ItemTouchHelper's drag action state, so the scale-up runs only when a drag starts.
        if (doCoerce == 2) {
            // Start gentle scale animation
            ViewCompat.animate(viewHolder.itemView).scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
        }
        super.onSelectedChanged(viewHolder, doCoerce);
    }

    @Override
    public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Reset scale animation
        ViewCompat.animate(viewHolder.itemView).scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
        super.clearView(recyclerView, viewHolder);
        final AppManageAdapter adapter_local = adapter;
        new Handler(Looper.getMainLooper()).post(() -> adapter_local.notifyDataSetChanged());
        final List<AppBean> appBeans = adapter_local.getMainApps();
        final List<AppBean> appBeans2 = adapter_local.getCollectionApps();
        // resetManageApps puts the main apps at the head of the collection list, so the next save
        // follows the order left by this drag.
        MyAppMangeHelper.resetManageApps(appBeans, appBeans2);
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // adapter is cached here; onMove and clearView rely on this having run first for the same
        // RecyclerView.
        adapter = (AppManageAdapter) recyclerView.getAdapter();
        final int position = viewHolder.getAdapterPosition();
        LogUtils.d(logTag, "ItemTouchHelper getMovementFlags position " + position);
        int flags;
        final List<AppBean> appBeans = adapter.getData();
        // Rows not marked as collected get no movement directions at all.
        if (!appBeans.get(position).isCollection()) {
            flags = makeMovementFlags(0, 0);
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so the grid test must come first.
            flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // Linear lists move only vertically.
            flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            flags = makeMovementFlags(0, 0);
        }
        return flags;
    }
}
