package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;

/**
 * Opens the tapped announcement's detail. The detail answers RESULT_OK once it has been read or
 * deleted, so it is started with the list's reload code 451.
 */
final class GroupAnnounceListActivity$3 implements MultiTypeAdapter.OnItemClickListener {
    final GroupAnnounceListActivity activity;

    GroupAnnounceListActivity$3(GroupAnnounceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, AnnounceDetailActivity.class);
        intent.putExtra("announceId", activity.announceAdapter.getData().get(position).getId());
        intent.putExtra("groupId", activity.groupId);
        activity.startActivityForResult(intent, 451);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, int position) {
        return false;
    }
}
