/*
 * Shows the name of one group, read from the local group cache by the "groupId" extra. It closes
 * when a broadcast reports that the user was removed from that group or that the group was
 * destroyed. The receiver is registered in onCreate only after groupId is known to be non-null,
 * and is unregistered in onDestroy.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.LogUtils;

public class ChatGroupNameActivity extends SwipeBackActivity {
    private static final String TAG = ChatGroupNameActivity.class.getSimpleName();
    private String groupId;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String groupId = intent.getExtras().getString("groupId");
            String groupName = intent.getExtras().getString("groupName");
            if ("com.prirarix.whistle.action_emgroup_user_removed".equals(action)
                    || "com.prirarix.whistle.action_emgroup_destroy".equals(action)) {
                // Compares against the field, because the local groupId shadows it. Broadcasts
                // about other groups are ignored.
                if (ChatGroupNameActivity.this.groupId.equals(groupId)) {
                    finish();
                    LogUtils.d(TAG, "userGroupDetail finish");
                    // After finishing, a toast appears only if the top activity is a group detail
                    // screen. Its text depends on whether the user was removed or the group
                    // destroyed.
                    if (application.topActivity instanceof UserGroupDetailActivity) {
                        LogUtils.d(TAG, "userGroupDetail show remove from group toast");
                        MessageToast.createWithText(
                                "com.prirarix.whistle.action_emgroup_user_removed".equals(action) ?
                                        getString(R.string.remove_from, groupName) : getString(R.string.group_destroy, groupName),
                                0).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_name);
        setIphoneTitle(R.string.title_group_name);

        groupId = getIntent().getStringExtra("groupId");
        if (groupId == null) {
            finish();
            return;
        }

        // If the group is not cached locally, the name view keeps its layout default.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        TextView groupNameView = (TextView) findViewById(R.id.tv_chat_group_name);
        if (group != null) {
            groupNameView.setText(group.getGroupName());
        }

        BroadcastUtils.register(receiver, "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_emgroup_user_removed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(receiver);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

}
