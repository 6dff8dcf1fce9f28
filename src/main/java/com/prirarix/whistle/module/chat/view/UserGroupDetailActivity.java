/*
 * Shows one chat group's detail screen: its name, announcement and mute switch, a grid of member
 * cells, and buttons to chat or to list all members. onCreate looks up the group in the Hyphenate
 * client by the groupId extra, wires the views and an AppListAdapter over dataList, then calls
 * loadGroupDetail. That request's GroupDetailCallback fills members, memberCount, managerIds and
 * the grid rows. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * closes the screen when this group is destroyed or the user is removed from it, and it also
 * refreshes the announcement text.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.WholeHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupDetailActivity extends SwipeBackActivity implements View.OnClickListener{
    private static final String TAG = UserGroupDetailActivity.class.getSimpleName();
    AppListAdapter adapter;
    EMGroup group;
    private View announcePanel;
    private AnanSettingSwitch settingSwitch;
    private int[] itemLayoutIds = {R.layout.item_gridview_custom_org_detail};
    /**
     * Row map keys, matched by position to viewIds: name goes to the name text, head to the
     * avatar, onclick to the item layout and adminFlag to the badge; GroupDetailCallback builds
     * its rows with these keys.
     */
    String[] dataKeys = new String[] { "name", "head", "onclick", "adminFlag" };
    private int[] viewIds = new int[] { R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item, R.id.admin_flag };
    List<Map<String, Object>> dataList = new ArrayList<>();
    List<OrgUserBean> members;
    IMSettingManager imSettingManager;
    TextView announceText;
    int memberCount;
    List<String> managerIds = new ArrayList<>();
    String groupId;
    TextView allMemberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.user_group);
        setContentView(R.layout.activity_user_group_detail);
        // Registered before the group lookup, so even the early finish path is paired with the
        // unregister in onDestroy.
        BroadcastUtils.register(groupReceiver, "com.prirarix.whistle.action_emgroup_user_removed",
                "com.prirarix.whistle.action_emgroup_destroy", "com.prirarix.action_receive_new_group_announce");
        setResult(Activity.RESULT_OK);
        groupId = getIntent().getStringExtra("groupId");
        group = EMClient.getInstance().groupManager().getGroup(groupId);
        // Without a locally known group the screen has nothing to show, so it toasts and closes;
        // the later uses of group rely on this check having passed.
        if (group == null) {
            MessageToast.createWithResId(this, R.string.network_data_get_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ((TextView) findViewById(R.id.tv_chat_group_name)).setText(group.getGroupName());
            findViewById(R.id.ll_chat_group_name).setOnClickListener(this);
            WholeHeightGridView gridView = (WholeHeightGridView) findViewById(R.id.act_user_group_detail_gv);
            ((TextView) findViewById(R.id.setting_item_tv)).setText(getString(R.string.chat_mute_notification));
            allMemberText = (TextView) findViewById(R.id.footer_user_group_detail_tv_all);
            findViewById(R.id.footer_user_group_detail_ll_all_member).setOnClickListener(seeMoreListener);
            announcePanel = findViewById(R.id.announce_panel);
            announcePanel.setOnClickListener(new AnnounceClickListener(this));
            announceText = (TextView) findViewById(R.id.announce_text);
            settingSwitch = (AnanSettingSwitch) findViewById(R.id.setting_item_switch);
            imSettingManager = WhistleApplication.getInstance().imSettingManager;
            // The switch starts from the stored mute setting for this group; changes go through
            // SwitchChangeListener.
            settingSwitch.setChecked(imSettingManager.isGroupMuted(group.getGroupId()));
            settingSwitch.onSettingChangeListener = new SwitchChangeListener(this);
            findViewById(R.id.act_user_group_detail_btn_chat).setOnClickListener(this);
            Map<Integer, String[]> dataKeyMap = new HashMap<>();
            dataKeyMap.put(itemLayoutIds[0], dataKeys);
            Map<Integer, int[]> viewIdMap = new HashMap<>();
            viewIdMap.put(itemLayoutIds[0], viewIds);
            adapter = new AppListAdapter(this, dataList, itemLayoutIds, dataKeyMap, viewIdMap, ImageLoaderUtils.defaultOptions);
            adapter.itemBinder = new AdapterItemListener(this);
            gridView.setAdapter(adapter);
            loadGroupDetail();
            setLoadingViewListener(new WhistleLoadingView.ActionListener() {
                // Both loading-view actions reload; loadGroupDetail does its own network check
                // before requesting.
                @Override
                public void onClick (View v){
                    loadGroupDetail();
                }

                @Override
                public void onRetry () {
                    if (WhistleUtils.checkNetwork(UserGroupDetailActivity.this, true)) {
                        loadGroupDetail();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.act_user_group_detail_btn_chat) {
            // When opened from the group chat, finishing returns to that chat instead of starting
            // a second one.
            if (getIntent().getBooleanExtra("KEY_from_chat_group", false)) {
                finish();
            } else {
                WhistleUtils.startGroupChat(this, group.getGroupId());
            }
        } else if (id == R.id.ll_chat_group_name) {
            Intent intent = new Intent(this, ChatGroupNameActivity.class);
            intent.putExtra("groupId", group.getGroupId());
            startActivity(intent);
        }
    }

    private void loadGroupDetail() {
        // With no network nothing is requested and the loading view is left as it was. Otherwise
        // state 1 is shown while the request passes 10 as its count, the same number the callback
        // uses as its grid threshold.
        if (WhistleUtils.checkNetwork(this, true)) {
            setLoadingViewState(1);
            ApiClient.getInstance().getGroupUserInfo(groupId, 10, new GroupDetailCallback(this, actLoadingView));
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent){
            String action = intent.getAction();
            Bundle data = intent.getExtras();
            // This local groupId shadows the field; it names the group the broadcast is about.
            String groupId = data.getString("groupId");
            String groupName = data.getString("groupName");
            if (("com.prirarix.whistle.action_emgroup_user_removed".equals(action)
                    || "com.prirarix.whistle.action_emgroup_destroy".equals(action))
                    && group.getGroupId().equals(groupId)) {
                finish();
                LogUtils.debug(TAG, "userGroupDetail finish");
                // The toast shows only while this screen is the app's top activity, and the action
                // decides between the removed-from and the destroyed message.
                if (application.topActivity instanceof UserGroupDetailActivity) {
                    LogUtils.debug(TAG, "userGroupDetail show remove from group toast");
                    String groupRemovedSuffix = "com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? getString(R.string.remove_from, groupName) : getString(R.string.group_destroy, groupName);
                    MessageToast.createWithText(groupRemovedSuffix, Toast.LENGTH_SHORT).show();
                }
            } else if ("com.prirarix.action_receive_new_group_announce".equals(action) && group.getGroupId().equals(groupId)) {
                String title = data.getString("em_group_announce_title");
                // A new announcement's title replaces the shown text directly, without the URL
                // decoding used on load.
                announceText.setText(title);
            }
        }
    };

    /**
     * Used both by the grid's see-more cell and by the all-members footer.
     */
    View.OnClickListener seeMoreListener = new View.OnClickListener() {
        @Override
        public void onClick (View view){
            Intent i = new Intent(UserGroupDetailActivity.this, UserGroupMemberListActivity.class);
            i.putExtra("groupId", group.getGroupId());
            i.putExtra("memberCount", memberCount);
            // Small groups pass the loaded members along so the list needs no second request
            if (memberCount <= 10) {
                i.putExtra("USER_GROUP_MEMBERS", (ArrayList) members);
            }
            startActivity(i);
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs the registration made in onCreate.
        BroadcastUtils.unregister(groupReceiver);
        super.onDestroy();
    }
}
