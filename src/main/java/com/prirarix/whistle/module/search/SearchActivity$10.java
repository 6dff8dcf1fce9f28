/*
 * Click handler for the search result list: it hides the keyboard, looks up the tapped SearchItem
 * in the activity's adapter data and routes it by type. Type 2 items carry an app as JSON and open
 * that app. Type 3 items open a message or notice detail screen by msgId.
 */
package com.prirarix.whistle.module.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.search.model.SearchItem;

final class SearchActivity$10 implements MultiTypeAdapter.OnItemClickListener {
    final SearchActivity activity;

    SearchActivity$10(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {
        // Returning false reports the long press as not handled, and no action is taken for it.
        return false;
    }

    @Override
    public final void onItemClick(int position) {
        WhistleUtils.hideSoftInput((Context) activity);
        // position indexes adapter.getData(); types other than 2 and 3, such as the spacer (0),
        // header (1) and history (4) rows the activity builds, do nothing in this handler.
        SearchItem searchItem = (SearchItem) activity.adapter.getData().get(position);
        if (2 == searchItem.type) {
            // appJson is parsed into a new AppBean with the shared Gson instance on every click.
            AppBean appBean = WhistleUtils.gson.fromJson(searchItem.appJson, AppBean.class);
            // The app is opened before its usage is reported, and both calls receive the same
            // parsed bean.
            AppClickListener.openApp(activity, appBean);
            AppClickListener.reportAppUsage(appBean);
        } else if (3 == searchItem.type) {
            // direction picks the detail screen: 2 app message, 0 notice, 1 sent notice (isMine). Any
            // other value opens nothing. Each passes only_msgId true with the message id.
            if (2 == searchItem.direction) {
                Intent intent = new Intent(activity, AppMessageDetailActivity.class);
                intent.putExtra("only_msgId", true);
                intent.putExtra("msg_id", searchItem.msgId);
                activity.startActivity(intent);
            } else if (searchItem.direction == 0) {
                Intent intent = new Intent(activity, NoticeDetailActivity.class);
                intent.putExtra("only_msgId", true);
                intent.putExtra("msg_id", searchItem.msgId);
                activity.startActivity(intent);
            } else if (1 == searchItem.direction) {
                Intent intent = new Intent(activity, NoticeDetailActivity.class);
                intent.putExtra("isMine", true);
                intent.putExtra("only_msgId", true);
                intent.putExtra("msg_id", searchItem.msgId);
                activity.startActivity(intent);
            }
        }
    }
}
