/*
 * Lists every member of one chat group with avatar, name, organization line, teacher icon, admin
 * badge and a message button. loadMembers reads the groupId, the memberCount and an optional
 * member list from the starting intent. A passed list is bound at once; otherwise
 * MemberListCallback requests the members and calls bindMembers. bindMembers turns each member
 * into a row map for AppListAdapter, and MemberBinder draws the views that need custom handling. A
 * broadcast receiver closes the screen when this group is destroyed or the user is removed from
 * it.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupMemberListActivity extends SwipeBackActivity {
    private FanrRefreshListView listView;
    private AppListAdapter adapter;
    private int[] itemLayoutIds = {R.layout.item_list_double_line};
    /**
     * Keys match viewIds by position. The name view and the message icon each appear twice, so the
     * name view gets the name text plus the teacher flag, and the icon gets the click listener
     * plus the visibility flag.
     */
    private String[] dataKeys = {"name", "head", "userOrg", "itemClick", "msgClick", "showMsg", "showTeacherFlag", "showAdminFlag"};
    private int[] viewIds = {R.id.item_list_double_line_tv_name, R.id.item_list_double_line_civ_head, R.id.item_list_double_line_tv_desc,
            R.id.item_list_double_line_tv_item, R.id.item_list_double_line_iv_msg, R.id.item_list_double_line_iv_msg, R.id.item_list_double_line_tv_name, R.id.item_list_double_line_admin_flag};
    List<Map<String, Object>> dataList;
    ArrayList<OrgUserBean> members;
    private String groupId;

    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle data = intent.getExtras();
            String groupId = data.getString("groupId");
            String groupName = data.getString("groupName");
            if (("com.prirarix.whistle.action_emgroup_user_removed".equals(action)
                    || "com.prirarix.whistle.action_emgroup_destroy".equals(action))
                    && groupId != null && groupId.equals(getIntent().getStringExtra("groupId"))) {
                // finish and the toast both happen only while this screen is the top activity.
                if (application.topActivity instanceof UserGroupMemberListActivity) {
                    finish();
                    String groupRemovedSuffix = "com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? getString(R.string.remove_from, groupName) : getString(R.string.group_destroy, groupName);
                    MessageToast.createWithText(groupRemovedSuffix, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_common_layout);
        BroadcastUtils.register(groupReceiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy");
        listView = (FanrRefreshListView) findViewById(R.id.rlv_list);
        dataList = new ArrayList<>();
        Map<Integer, String[]> dataKeyMap = new HashMap<>();
        dataKeyMap.put(itemLayoutIds[0], dataKeys);
        Map<Integer, int[]> viewIdMap = new HashMap<>();
        viewIdMap.put(itemLayoutIds[0], viewIds);
        adapter = new AppListAdapter(this, dataList, itemLayoutIds, dataKeyMap, viewIdMap, ImageLoaderUtils.defaultOptions);
        adapter.itemBinder = new MemberBinder(this);
        listView.setAdapter(adapter);
        // Without network nothing is loaded until a loading-view action retries.
        if (WhistleUtils.checkNetwork(this, true)) {
            loadMembers();
        }
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onClick (View v){
                if (WhistleUtils.checkNetwork(UserGroupMemberListActivity.this, true)) {
                    loadMembers();
                }
            }

            @Override
            public void onRetry () {
                if (WhistleUtils.checkNetwork(UserGroupMemberListActivity.this, true)) {
                    loadMembers();
                }
            }
        });
    }

    private void loadMembers() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        int count = intent.getIntExtra("memberCount", 0);
        // The title first uses the count passed by the caller, 0 when absent; it is replaced by
        // the list size or the server count once the members are known.
        setIphoneTitle(getString(R.string.group_member_with_count, String.valueOf(count)));
        members = (ArrayList<OrgUserBean>) intent.getSerializableExtra("USER_GROUP_MEMBERS");
        if (members == null) {
            setLoadingViewState(1);
            // Integer.MAX_VALUE is passed as the count argument, unlike the 10 that the detail
            // screen uses.
            ApiClient.getInstance().getGroupUserInfo(groupId, Integer.MAX_VALUE, new MemberListCallback(this, actLoadingView));
        } else {
            setIphoneTitle(getString(R.string.group_member_with_count, members.size()));
            bindMembers();
        }
    }

    final void bindMembers() {
        // The current user's id decides which row hides the message button, so nobody is offered a
        // chat with themselves.
        String meId = application.getCurrentUser().getUser_id();
        for (OrgUserBean member : members) {
            Map<String, Object> itemData = new HashMap<>();
            itemData.put(dataKeys[0], member.getName());
            itemData.put(dataKeys[1], member);
            // The second line is the organization name plus the title when present: organization
            // Physics with title Lecturer gives "Physics - Lecturer", and an empty title gives
            // just "Physics".
            String suffix = TextUtils.isEmpty(member.getTitle()) ? "" : (" - " + member.getTitle());
            itemData.put(dataKeys[2], member.getOrg_name() + suffix);
            // Each listener captures its own loop member, so a click opens that member's detail
            // page or chat.
            itemData.put(dataKeys[3], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhistleUtils.openUserDetail(UserGroupMemberListActivity.this, member, 0);
                }
            });
            itemData.put(dataKeys[4], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhistleUtils.startChat(UserGroupMemberListActivity.this, member.getJid(), member.getName(), member.getSex());
                }
            });
            itemData.put(dataKeys[5], !meId.equals(member.getUser_id()));
            itemData.put(dataKeys[6], member.isTeacher());
            itemData.put(dataKeys[7], member.isGroupManager());
            // Rows are added in the order of the members list.
            dataList.add(itemData);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onDestroy() {
        BroadcastUtils.unregister(groupReceiver);
        super.onDestroy();
    }
}
