/*
 * Shows the contacts home list: joined chat groups, the user's own organizations, plain
 * organizations and, for teachers, expandable organizations whose children load on demand.
 * createContentView reads reply-mode extras and, for a signed-in user, builds the views and
 * adapter in initViews; onCreateView then calls loadOrgTree. OrgTreeCallback fills teacherOrgs,
 * orgs and myOrgs and continues to loadUserGroups or showContactList, which turns the lists into
 * header sections. Child organizations and users are cached in the adapter's childOrgs and
 * childUsers maps keyed by organization id and cleared on each full reload.
 */
package com.prirarix.whistle.module.contact.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseCommonFragment;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.listener.ForwardMessageClickListener;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.GroupNameComparator;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactsExpandableAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.chat.view.UserGroupDetailActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFirstListFragment extends BaseCommonFragment {

    final String tag = ContactsFirstListFragment.class.getSimpleName();

    private View rootView;
    /**
     * Header and footer views added by showContactList; kept so removeHeaderViews can detach them
     * before each rebuild, which stops sections from stacking up on repeated loads.
     */
    View orgHeaderView, groupHeaderView, teacherOrgHeaderView, myOrgHeaderView, footerView;
    /**
     * Last tree returned by the server; both the top-level load and each child load in
     * loadOrgChildren overwrite it.
     */
    OrgTreeBean orgTree;
    ExpandableListView listView;
    ContactsExpandableAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    ContactsFragment contactsFragment;
    UserBean currentUser;
    /**
     * Section title from the top-level tree response, read through getOrgTitle.
     */
    String orgTitle;
    /**
     * Filled by loadUserGroups and sorted with GroupNameComparator.
     */
    List<EMGroup> userGroups = new ArrayList<EMGroup>();
    /**
     * teacherOrgs is handed to the adapter, and group positions from the list view are used as
     * indexes into it; orgs and myOrgs are drawn as fixed header sections instead. OrgTreeCallback
     * fills either teacherOrgs or orgs, depending on whether the current user is a teacher.
     */
    List<OrgInfoBean> teacherOrgs = new ArrayList<OrgInfoBean>(), orgs = new ArrayList<OrgInfoBean>(),
            myOrgs = new ArrayList<OrgInfoBean>();
    /**
     * Message forwarded when a group row is tapped in reply mode; also handed to the adapter.
     */
    private EMMessage replyMessage;
    private boolean isForReply;
    
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts_first_list, container, false);
        UserBean user=app.getCurrentUser();
        Intent intent=getActivity().getIntent();
        // Reply mode comes from the hosting activity's intent, not from fragment arguments.
        isForReply = intent.getBooleanExtra("is_for_reply", false);
        replyMessage = intent.getParcelableExtra("im_message");
        // In reply mode without a ready chat message, an app-share message is built from the app_*
        // extras so forwarding still has something to send.
        if(isForReply && replyMessage == null){
            replyMessage = ChatMessageHelper.createAppMessage(intent.getStringExtra("app_id"),
                        intent.getStringExtra("app_name"), intent.getStringExtra("app_url"), intent
                                .getStringExtra("app_icon_url"), "");
        }
        // -1 when absent; OrgTreeCallback skips loading chat groups when this is 2.
        startFor = intent.getIntExtra("start_for", -1);
        // Reference comparison with the default user marks the signed-out case: initViews is
        // skipped, adapter stays null, and only the loading state is set.
        if(user==UserBean.getDefaultUser()) {
            setLoadingState(2);
        } else {
            initViews();
        }
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // adapter is only created in initViews, so the tree loads here only when views were built
        // for a signed-in user.
        if (adapter != null) {
            loadOrgTree();
        }
        setLoadingActionListener(new WhistleLoadingView.ActionListener(){
            @Override
            public void onClick(View view) {
                // Tapping the loading view reloads only when the network check passes.
                if (WhistleUtils.checkNetwork(activity, true)) {
                    loadOrgTree();
                }
            }

            @Override
            public void onRetry() {
                // On retry a still-signed-out user gets a toast; otherwise initViews runs again
                // before reloading, so the adapter exists even if the fragment was created while
                // signed out.
                if (app.getCurrentUser() == UserBean.getDefaultUser()) {
                    MessageToast.showText("");
                } else {
                    initViews();
                    if (WhistleUtils.checkNetwork(activity, true)) {
                        loadOrgTree();
                    }
                }
            }
        });
        return view;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	    // Listens for the two group broadcasts handled by groupChangeReceiver; unregistered in
	    // onDestroy.
	    BroadcastUtils.register(groupChangeReceiver, "com.prirarix.whistle.action_emgroup_user_removed",
                "com.prirarix.whistle.action_emgroup_destroy");
	}
    /**
     * Expands a group after the click handler has returned; both the cached-children path and
     * loadOrgChildren post what=1 with the group position in arg1. Expansion runs without
     * animation and also hides the loading view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case 1:
                listView.expandGroup(msg.arg1,false);
                hideLoading();
                break;
            }
        }
    };
    int startFor;
    private void initViews() {
        // Kept for OrgTreeCallback, which uses it to choose between the teacher and non-teacher
        // layout.
        currentUser=app.getCurrentUser();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fm_list_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              // The spinner is cleared right away; refreshOrgTree switches to the page loading
              // state instead, and does nothing when the network check fails.
              refreshOrgTree();
              swipeRefreshLayout.setRefreshing(false);
            }
        });
        listView = (ExpandableListView) rootView.findViewById(R.id.lv_list);
        listView.setGroupIndicator(null);
        contactsFragment=(ContactsFragment) getParentFragment();
        adapter = new ContactsExpandableAdapter(contactsFragment, teacherOrgs);
        adapter.forReply = isForReply;
        adapter.replyMessage = replyMessage;
        
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                final View emptyPanel = v.findViewById(R.id.empty_panel);
                final TextView emptyText = (TextView) v.findViewById(R.id.empty_text);
                final View emptyLoading = v.findViewById(R.id.empty_loading);
                // Collapsing also hides the group's empty panel so it does not stay visible under
                // a closed group.
                if (listView.isGroupExpanded(groupPosition)) {
                    emptyPanel.setVisibility(View.GONE);
                    listView.collapseGroup(groupPosition);
                } else {
                    final String organization_id = teacherOrgs.get(groupPosition).getOrganization_id();
                    // A key in either map means children were already fetched; loadOrgChildren
                    // writes both maps in the same step, storing empty lists rather than null.
                    if (adapter.childOrgs != null && adapter.childOrgs.containsKey(organization_id)
                            || adapter.childUsers != null && adapter.childUsers.containsKey(organization_id)) {
                        List<OrgInfoBean> orgs = adapter.childOrgs.get(organization_id);
                        List<OrgUserBean> users = adapter.childUsers.get(organization_id);
                        // Fetched but empty: the tap toggles the empty-text panel instead of
                        // expanding, e.g. a first tap shows it and a second tap hides it.
                        if (CollectionUtils.isEmpty(orgs) && CollectionUtils.isEmpty(users)) {
                            if (emptyPanel.getVisibility() == View.VISIBLE) {
                                emptyPanel.setVisibility(View.GONE);
                            } else {
                                emptyPanel.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyLoading.setVisibility(View.GONE);
                            }
                        } else {
                            // Has children: expansion is posted through the handler.
                            Message msg=handler.obtainMessage();
                            msg.what=1;
                            msg.arg1=groupPosition;
                            handler.sendMessage(msg);
                            emptyPanel.setVisibility(View.GONE);
                        }
                    } else {
                        // Not cached yet: fetch, and loadOrgChildren expands the group or shows
                        // empty text when the reply arrives.
                        loadOrgChildren(organization_id, groupPosition, v);
                    }
                }
                return true;
            }

        });
    }

    /**
     * Fetches one organization's direct child organizations and users, caches them in the adapter
     * under the organization id, then expands the group or shows an empty message. groupView must
     * be the row holding empty_panel, empty_loading and empty_text. The request uses the parent's
     * authType, which OrgTreeCallback sets from the top-level response.
     */
    private void loadOrgChildren(final String organization_id, final int groupPosition, View groupView) {
        final View emptyPanel = groupView.findViewById(R.id.empty_panel);
        final View emptyLoading = groupView.findViewById(R.id.empty_loading);
        final TextView emptyText = (TextView) groupView.findViewById(R.id.empty_text);
        // The panel stays visible during the request as this row's loading indicator.
        emptyPanel.setVisibility(View.VISIBLE);
        ApiClient.getInstance(context).getOrgInfo(organization_id, "" + contactsFragment.authType,
                new HttpCallback() {

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        DataObject dataObject = (DataObject) response.data;
                        orgTree = (OrgTreeBean) dataObject.getData();
                        if (orgTree == null) {
                            hideLoading();
                        } else {
                            List<OrgInfoBean> ibs = orgTree.getOrg();
                            // The id is read again from teacherOrgs at groupPosition, so if the
                            // list changed during the request the result is cached under whatever
                            // organization now sits at that position.
                            final String organization_id = teacherOrgs.get(groupPosition).getOrganization_id();
                            // remove then put replaces any earlier entry; an empty list is stored
                            // instead of null so the click listener can tell fetched-but-empty
                            // from not fetched.
                            adapter.childOrgs.remove(organization_id);
                            adapter.childOrgs.put(organization_id,
                                    !CollectionUtils.isEmpty(ibs) ? ibs : new ArrayList<OrgInfoBean>());
                            List<OrgUserBean> ubs = orgTree.getUser();
                            adapter.childUsers.remove(organization_id);
                            adapter.childUsers.put(organization_id,
                                    !CollectionUtils.isEmpty(ubs) ? ubs : new ArrayList<OrgUserBean>());
                            if (CollectionUtils.isEmpty(ubs) && CollectionUtils.isEmpty(ibs)) {
                                emptyLoading.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                // orgTree.isEmpty picks between the out-of-authority message and
                                // the plain empty message.
                                if (orgTree.isEmpty()) {
                                    emptyText.setText(R.string.number_list_is_empty_out_of_authority);
                                } else {
                                    emptyText.setText(R.string.number_list_is_empty);
                                }
                                adapter.notifyDataSetChanged();
                                hideLoading();
                            } else {
                                emptyPanel.setVisibility(View.GONE);
                                Message msg=handler.obtainMessage();
                                msg.what=1;
                                msg.arg1=groupPosition;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse2 response) {
                        super.onFailure(response);
                        // On failure nothing is cached, so the next tap on this group requests
                        // again.
                        emptyPanel.setVisibility(View.GONE);
                        hideLoading();
                    }
                });
    }

    /**
     * Handles a user being removed from a chat group or a group being destroyed: after a
     * one-second delay it reloads the joined groups, which rebuilds the list, and shows a toast
     * naming the group from the groupName extra.
     */
    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            final String gName = bundle.getString("groupName");
            if ("com.prirarix.whistle.action_emgroup_user_removed".equals(action)
                    || "com.prirarix.whistle.action_emgroup_destroy".equals(action)) {
                app.getMainHandler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        loadUserGroups();
                        // The toast appears when MainActivity is on top and the parent fragment is
                        // visible to the user, or whenever ContactsActivity is on top.
                        if(app.topActivity instanceof MainActivity){
                            if(((BaseFragment)getParentFragment()).isVisibleToUser){
                                int msgId = "com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? R.string.remove_from
                                        : R.string.group_destroy;
                                MessageToast.createWithText(app.getResources().getString(msgId, gName), 0).show();
                                LogUtils.d(ContactsFragment.class.getSimpleName(), "receiver ...   gName" + app.getResources().getString(msgId, gName));
                            }
                        }
                        if(app.topActivity instanceof ContactsActivity){
                            int msgId = "com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? R.string.remove_from
                                    : R.string.group_destroy;
                            MessageToast.createWithText(app.getResources().getString(msgId, gName), 0).show();
                            LogUtils.d(ContactsFragment.class.getSimpleName(), "receiver ...   gName" + app.getResources().getString(msgId, gName));
                        }
                    }
                }, 1000);
               
            }
        }
    };
    
    /**
     * 获取组织架构列表数据
     */
    public void loadOrgTree() {
        // 加载“正在加载页面”
        LogUtils.i(tag, "---load data begin");
        // Clears every cached child list and all headers before the request so stale organizations
        // are not shown while loading; adapter is used directly, so initViews must have run.
        setLoadingState(3);
        adapter.groupData.clear();
        adapter.childOrgs.clear();
        adapter.childUsers.clear();
        adapter.notifyDataSetChanged();
        removeHeaderViews();
        LogUtils.i(tag, "---loadOrgTreeData  begin");
        // Organization id -1 with flag 0 requests the top-level tree; the reply goes to
        // OrgTreeCallback.
        final String organization_id = "-1";
        final String show_self_org_flag = "0";
			ApiClient.getInstance(activity).getOrgInfo(organization_id, show_self_org_flag,
					new OrgTreeCallback(this));
    }

    public void refreshOrgTree() {
        if (WhistleUtils.checkNetwork(activity, true)) {
            loadOrgTree();
        }
    }

    /**
     * Each view is removed only if it was created; the references stay, and showContactList
     * replaces them when it rebuilds.
     */
    final void removeHeaderViews() {
        if (groupHeaderView != null) {
            listView.removeHeaderView(groupHeaderView);
        }
        if (myOrgHeaderView != null) {
            listView.removeHeaderView(myOrgHeaderView);
        }
        if (teacherOrgHeaderView != null) {
            listView.removeHeaderView(teacherOrgHeaderView);
        }
        if (orgHeaderView != null) {
            listView.removeHeaderView(orgHeaderView);
        }
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }

    }

    /**
     * Builds the list headers from the loaded groups and organizations, or shows the empty state.
     */
    final void showContactList() {
        // Nothing at all to show: set the empty icon and text and switch the loading view to its
        // empty state.
        if (CollectionUtils.isEmpty(userGroups) && CollectionUtils.isEmpty(myOrgs)
                && CollectionUtils.isEmpty(teacherOrgs) && CollectionUtils.isEmpty(orgs)) {
            loadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
            loadingView.setEmptyTextRes(R.string.no_related_content);
            setLoadingState(0);
        } else {
            removeHeaderViews();
            if (!CollectionUtils.isEmpty(userGroups)) {
                groupHeaderView = createSection(app.getResources().getString(R.string.contacts_my_chat_group), userGroups);
                listView.addHeaderView(groupHeaderView);
            }
            if (!CollectionUtils.isEmpty(myOrgs)) {
                myOrgHeaderView = createSection(app.getResources().getString(R.string.contacts_my_org), myOrgs);
                listView.addHeaderView(myOrgHeaderView);
            }
            if (!CollectionUtils.isEmpty(orgs)) {
                orgHeaderView = createSection(getOrgTitle(), orgs);
                listView.addHeaderView(orgHeaderView);
            }
            // Teacher organizations get only a title header here; the organizations themselves are
            // the adapter's expandable groups below it.
            if (!CollectionUtils.isEmpty(teacherOrgs)) {
                teacherOrgHeaderView = createSectionTitle(getOrgTitle());
                listView.addHeaderView(teacherOrgHeaderView);
            }

            footerView = LayoutInflater.from(activity).inflate(R.layout.item_contacts_divider_list_foot, null);
            listView.addFooterView(footerView);

            // The adapter is set once; later rebuilds only change headers and call
            // notifyDataSetChanged.
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            // With exactly one teacher organization its children load at once at group position 0,
            // and loadOrgChildren hides loading when it finishes; otherwise loading is hidden
            // here.
            if (teacherOrgs.size() == 1) {
                loadOrgChildren(teacherOrgs.get(0).getOrganization_id(), 0,
                        adapter.getGroupView(0, false, null, null));
            } else {
                adapter.dataLoaded = true;
                adapter.notifyDataSetChanged();
                LogUtils.i(tag, "---notifyDataHM  notifyDataHM   end dismiss loading");
                hideLoading();
            }
        }
    }

    /**
     * 获取组信息
     */
    @SuppressWarnings("unchecked")
    public void loadUserGroups() {
        LogUtils.i(tag, "---loadUserGroupData  loadUserGroupData  begin");
        // Fetches joined chat groups from the server on a pool thread, then on completion replaces
        // userGroups and rebuilds the list.
        new com.prirarix.whistle.common.widget.AsyncTask() {

            @Override
            protected Object doInBackground() {
                List<EMGroup> grouplists = null;
                try {
                    // A HyphenateException is logged and leaves the result null, which
                    // onPostExecute treats as no groups.
                    grouplists = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    LogUtils.e("EMChatError", e.getMessage());
                }
                return grouplists;
            }

            @Override
            protected void onPostExecute(Object result) {
                List<EMGroup> groupLists = (List<EMGroup>) result;
                // userGroups is cleared even when the fetch failed, so after a failed fetch the
                // rebuilt list has no groups section.
                userGroups.clear();
                if (!CollectionUtils.isEmpty(groupLists)) {
                    if (!CollectionUtils.isEmpty(groupLists)) {
                        userGroups.addAll(groupLists);
                        Collections.sort(userGroups, new GroupNameComparator());
                        LogUtils.d(ContactsFirstListFragment.class.getSimpleName(), "userGroupList size --- " + userGroups.size());
                    }
                    LogUtils.i(tag, "---loadUserGroupData  loadUserGroupData   end");
                    // When groups came back but the activity is no longer alive, the rebuild is
                    // skipped.
                    if (!WhistleUtils.isContextAlive(activity)) {
                        return;
                    }
                }
                showContactList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a vertical block of a title row followed by one row per item; only EMGroup and
     * OrgInfoBean items get bound, and a row of any other type is left as inflated.
     */
    final <T> View createSection(String title, List<T> items) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createSectionTitle(title));
        WhistleIconFont.Icon defaultIcon = WhistleIconFont.Icon.ico_msg_default;
        for (T item : items) {
            final View view = LayoutInflater.from(activity).cloneInContext(activity)
                    .inflate(R.layout.item_contacts_list_fm, null, false);
            View item_ly = view.findViewById(R.id.ll_item);
            CustomHeadView headView = (CustomHeadView) item_ly.findViewById(R.id.iv_item_head);
            TextView desc = (TextView) item_ly.findViewById(R.id.tv_item_desc);
            TextView name = (TextView) item_ly.findViewById(R.id.tv_item_name);
            ImageView rightBtn = (ImageView) item_ly.findViewById(R.id.iv_item_right2);
            if (item instanceof EMGroup) {
                headView.showGroupHead((EMGroup) item);
                name.setText(((EMGroup) item).getGroupName());
                final com.mikepenz.iconics.IconicsDrawable icon = new com.mikepenz.iconics.IconicsDrawable(activity).icon(defaultIcon);
                rightBtn.setImageDrawable(icon.sizeDp(40).color(app.getResources().getColorStateList(R.color.selector_btn_connect)));
                // In reply mode a tap forwards replyMessage to the group and the chat button is
                // hidden; otherwise a tap opens group details and the right button starts the
                // group chat.
                if (isForReply) {
                    item_ly.setOnClickListener(new ForwardMessageClickListener(activity, (EMGroup) item, replyMessage));
                    rightBtn.setVisibility(View.GONE);
                } else {
                    item_ly.setOnClickListener(new GroupDetailClickListener((EMGroup) item));
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setOnClickListener(new GroupIdClickListener(((EMGroup) item).getGroupId()));
                }
            } else if (item instanceof OrgInfoBean) {
                final OrgInfoBean orgBean = (OrgInfoBean) item;
                headView.showOrgHead(orgBean);
                name.setText(orgBean.getName());
                // The description is shown only for a non-empty schema name; otherwise it keeps
                // the layout's visibility.
                if (!TextUtils.isEmpty(((OrgInfoBean) item).getSchema_name())) {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(((OrgInfoBean) item).getSchema_name());
                }
                // The section title travels with the listener so opening the detail page can set
                // the parent's title.
                final String sectionTitle=title;
                item_ly.setOnClickListener(new OrgItemClickListener(this,orgBean,sectionTitle));

            }
            layout.addView(item_ly);
        }
        return layout;
    }

    /**
     * Inflates the divider row and sets its title text; used at the top of each section and for
     * the teacher-organization header.
     */
    private View createSectionTitle(String title) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_contacts_divider_list_title, null);
        TextView textView = (TextView) view.findViewById(R.id.divider_tv_title);
        textView.setText(title);
        return view;
    }

    /**
     * Opens a chat with the stored group id.
     */
    private final class GroupIdClickListener implements View.OnClickListener {
        private String groupId;

        public GroupIdClickListener(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onClick(View v) {
            WhistleUtils.startGroupChat(activity, groupId);
        }

    }

    /**
     * Opens UserGroupDetailActivity for the group; request code 110 matches the check in
     * onActivityResult.
     */
    private final class GroupDetailClickListener extends ContinuousClickListener {

        private EMGroup group;

        public GroupDetailClickListener(EMGroup group) {
            super(1000);
            this.group = group;
        }

        @Override
        public void onContinuousClick(View v) {
            Intent intent = new Intent(activity, UserGroupDetailActivity.class);
            intent.putExtra("groupId", group.getGroupId());
            startActivityForResult(intent, 110);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UserGroupDetailActivity answers RESULT_OK however it closes (left or destroyed groups).
        if (requestCode == 110 && resultCode == android.app.Activity.RESULT_OK) {
            // Reload groups so left or destroyed groups disappear from the list.
            loadUserGroups();
        }
    }

    /**
     * Returns orgTitle from the last top-level response, replacing a missing title with a fixed
     * fallback that is kept in orgTitle.
     */
    final String getOrgTitle() {
        if(TextUtils.isEmpty(orgTitle)){
            orgTitle="";
        }
        return orgTitle;
    }
    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated.
        BroadcastUtils.unregister(groupChangeReceiver);
        super.onDestroy();
    }

}
