/*
 * Lets the user pick a group member, or everyone, to mention, and returns a member pick as the
 * activity result. loadMembers fetches the group's users and drops the current user. It sorts the
 * rest by first pinyin letter and rebuilds the flat items list plus parallel section data (keys,
 * offsets, positions) that the pinned-header SectionAdapter works from. The first row is always
 * the at-all entry in a placeholder section, so every letter section's offset is shifted by one. A
 * second AppListAdapter over searchItems feeds the search result list, and both adapters map item
 * keys to view ids through the same parallel arrays.
 */
package com.prirarix.whistle.module.chat.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.util.HanziToPinyin;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.BladeView;
import com.prirarix.whistle.common.widget.PinnedHeaderListView;
import com.prirarix.whistle.common.widget.SearchEditText;
import com.prirarix.whistle.common.widget.SectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickAtUserActivity extends IphoneTitleBarActivity {

    /**
     * itemType values 0 and 1 match the positions of the member and at-all layouts in the layout
     * arrays given to both adapters.
     */
    private final int itemTypeMember = 0;
    private final int itemTypeAtAll = 1;
    /**
     * Ordered section keys: the placeholder first, then one uppercase initial per letter in sorted
     * order.
     */
    private List<String> sectionKeys = new ArrayList<>();
    /**
     * Only the list sizes are read, to compute where each section starts; the entries are pinyin
     * strings.
     */
    private Map<String, List<String>> sectionMembers = new HashMap<>();
    /**
     * Start index in items of each section, in the same order as sectionKeys.
     */
    private List<Integer> sectionOffsets = new ArrayList<>();
    /**
     * The same start indexes, keyed by section key.
     */
    Map<String, Integer> sectionPositions = new HashMap<>();
    private List<Map<String, Object>> items = new ArrayList<>();
    List<OrgUserBean> users = new ArrayList<>();
    List<OrgUserBean> candidates = new ArrayList<>();
    List<Map<String, Object>> searchItems = new ArrayList<>();

    private String groupId;

    private SearchEditText searchEditText;
    private BladeView sideBar;

    View listPanel;
    PinnedHeaderListView memberList;

    View searchPanel;
    ListView searchResultList;

    boolean searching;

    private int[] memberLayouts = {R.layout.item_select_group_member, R.layout
            .item_select_at_all_member};
    /**
     * Parallel to memberKeys: key i binds to view id i, so item_user_name receives both userName
     * and teacherFlag, and item_user_info_panel receives the onClick listener.
     */
    private int[] memberViewIds = new int[]{R.id.item_user_head, R.id.item_user_name, R.id
            .item_user_org, R.id.item_user_info_panel, R.id.item_user_name, R.id.admin_flag};
    String[] memberKeys = new String[]{"userHead", "userName", "userOrg", "onClick", "teacherFlag",
            "adminFlag"};
    /**
     * Parallel to allMemberViewIds: itemClick goes to item_container, itemTitle to tv_name and
     * divider to divider.
     */
    String[] allMemberKeys = new String[]{"itemClick", "itemTitle", "divider"};
    private int[] allMemberViewIds = new int[]{R.id.item_container, R.id.tv_name, R.id.divider};

    AppListAdapter searchAdapter;
    private SectionAdapter sectionAdapter;

    /**
     * Builds one member row; with a highlight keyword the name is a highlighted version from
     * AppDialogUtils, otherwise it is the plain name.
     */
    static Map<String, Object> buildMemberItem(PickAtUserActivity activity, OrgUserBean user, String highlight) {
        Map<String, Object> item = new HashMap<>();
        item.put(activity.memberKeys[0], user);
        if (highlight == null) {
            item.put(activity.memberKeys[1], user.getName());
        } else {
            item.put(activity.memberKeys[1], AppDialogUtils.highlightKeyword(activity, user
                    .getName(), highlight));
        }
        // Example: org "Math" and title "Head" give "Math - Head"; an empty or null title gives
        // just "Math".
        item.put(activity.memberKeys[2], user.getOrg_name() + (TextUtils.isEmpty(user.getTitle())
                ? "" : " - " + user.getTitle()));
        item.put(activity.memberKeys[3], new PickAtUserActivity$2(activity, user));
        item.put(activity.memberKeys[4], user.isTeacher());
        item.put(activity.memberKeys[5], user.isGroupManager());
        item.put("itemType", activity.itemTypeMember);
        return item;
    }

    /**
     * Builds the at-all row from the all_member_at string, highlighted when a keyword is given,
     * with PickAtUserActivity$10 as its click listener.
     */
    static Map<String, Object> buildAllMemberItem(PickAtUserActivity activity, String highlight) {
        Map<String, Object> allMember = new HashMap<>();
        allMember.put("itemType", activity.itemTypeAtAll);
        allMember.put(activity.allMemberKeys[0], new PickAtUserActivity$10(activity));
        String itemTitle = activity.getResources().getString(R.string
                .all_member_at);
        if (highlight == null) {
            allMember.put(activity.allMemberKeys[1], itemTitle);
        } else {
            allMember.put(activity.allMemberKeys[1], AppDialogUtils.highlightKeyword
                    (activity, itemTitle, highlight));
        }
        // the divider only shows in search results
        allMember.put(activity.allMemberKeys[2], highlight != null);
        return allMember;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_at_user);
        setIphoneTitle(R.string.title_select_group_member);
        hideTitleDivider();

        groupId = this.getIntent().getStringExtra("groupId");
        this.listPanel = this.findViewById(R.id.list_panel);
        this.searchPanel = this.findViewById(R.id.search_panel);
        this.searchEditText = (SearchEditText) this.findViewById(R.id.search_fake_button);

        this.memberList = (PinnedHeaderListView) this.findViewById(R.id.member_list);
        this.searchResultList = (ListView) this.findViewById(R.id.search_result_list);

        this.sideBar = (BladeView) this.findViewById(R.id.list_side_bar);
        sideBar.textColor = BladeView.TextColor.BLACK;
        this.sideBar.onItemClickListener = new PickAtUserActivity$1(this);

        // The adapter gets the same items, sectionKeys and sectionOffsets lists that loadMembers
        // clears and refills, so all three must agree before notifyDataSetChanged.
        sectionAdapter = new SectionAdapter(this, items, sectionKeys, sectionOffsets,
                new int[]{R.layout.item_select_group_member, R.layout.item_select_at_all_member},
                new HashMap<Integer, String[]>() {
                    {
                        int layout = R.layout.item_select_group_member;
                        put(layout, memberKeys);

                        layout = R.layout.item_select_at_all_member;
                        put(layout, allMemberKeys);
                    }
                }, new HashMap<Integer, int[]>() {
            {
                put(R.layout.item_select_group_member, memberViewIds);
                put(R.layout.item_select_at_all_member, allMemberViewIds);
            }
        });
        this.sectionAdapter.itemBinder = new PickAtUserActivity$3(this);
        this.memberList.setAdapter(this.sectionAdapter);
        this.memberList.setOnScrollListener(this.sectionAdapter);
        this.memberList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout
                .divider_list_title, memberList, false));

        // Search rows use the same key and view-id maps as the section list, so the output of
        // buildMemberItem and buildAllMemberItem fits either adapter.
        this.searchAdapter = new AppListAdapter(this,
                this.searchItems, memberLayouts, new HashMap<Integer, String[]>() {
            {
                int layout = memberLayouts[0];
                put(layout, memberKeys);

                layout = memberLayouts[1];
                put(layout, allMemberKeys);
            }
        }, new HashMap<Integer, int[]>() {
            {
                put(memberLayouts[0], memberViewIds);
                put(memberLayouts[1], allMemberViewIds);
            }
        }, 0, 0);
        this.searchAdapter.itemBinder = new PickAtUserActivity$4(this);
        this.searchResultList.setAdapter(this.searchAdapter);

        this.searchEditText.onFakeButtonClickListener = new PickAtUserActivity$6(this);
        this.searchEditText.onSearchCancelListener = new PickAtUserActivity$7(this);

        // The empty view is attached to the search list's parent because setEmptyView only shows a
        // view already in the hierarchy, and it is also handed to the text watcher.
        final View emptyView = LayoutInflater.from(PickAtUserActivity.this).inflate(R.layout
                .pick_user_search_empty_view, null);
        ((ViewGroup) this.searchResultList.getParent()).addView(emptyView);
        this.searchResultList.setEmptyView(emptyView);

        this.searchEditText.editText.addTextChangedListener(new PickAtUserActivity$8(this, emptyView));
        this.setLoadingViewListener(new PickAtUserActivity$5(this));

        loadMembers();
        this.setHideIMEWithoutEt(true);
    }

    final void loadMembers() {
        HttpCallback callback = new HttpCallback(actLoadingView) {

            @Override
            public final void onSuccess(final HttpResponse2 response) {
                int positionIndex = 0;
                super.onSuccess(response);

                final DataObject dest = (DataObject) response.data;
                // Every structure is cleared first so a retry rebuilds rather than appends.
                users.clear();
                items.clear();
                sectionKeys.clear();
                sectionMembers.clear();
                sectionOffsets.clear();
                sectionPositions.clear();
                // The at-all row is items[0]; its placeholder section holds one entry, so the
                // first letter section starts at offset 1.
                PickAtUserActivity.this.items.add(PickAtUserActivity.buildAllMemberItem(PickAtUserActivity.this, null));

                // the "@all" item sits in its own placeholder section
                String placeHolder = "#place_holder";
                sectionKeys.add(placeHolder);
                List<String> placeHolderList = new ArrayList<>();
                placeHolderList.add(placeHolder);
                sectionMembers.put(placeHolder, placeHolderList);

                users.addAll(((OrgTreeBean) dest.getData()).getUser());
                UserBean currentUser = null;
                for (UserBean user : users) {
                    // A missing pinyin is taken from the first token HanziToPinyin returns for the
                    // name, and an existing one has its dots removed. Only its first character is
                    // used below, for sorting and section keys.
                    if (TextUtils.isEmpty(user.getPinyin())) {
                        user.setPinyin(HanziToPinyin.getInstance().get(user.getName()).get(0)
                                .target);
                    } else {
                        user.setPinyin(user.getPinyin().replaceAll("\\.", ""));
                    }
                    // Matches the signed-in user by id so they are left out of the list; if none
                    // matches, remove(null) leaves users unchanged.
                    if (PickAtUserActivity.this.application.getCurrentUser().getId().equals(user.getId())) {
                        currentUser = user;
                    }
                }
                users.remove(currentUser);
                // Compares only the lowercase first letter, and Collections.sort is stable, so
                // users sharing an initial keep their server order; e.g. "zhang", "li", "Liu" sort
                // to "li", "Liu", "zhang".
                Collections.sort(users, new Comparator<UserBean>
                        () {
                    @Override
                    public final int compare(UserBean lhs, UserBean rhs) {
                        return lhs.getPinyin().substring(0, 1).toLowerCase().compareTo(rhs
                                .getPinyin().substring(0, 1).toLowerCase());
                    }

                });
                for (OrgUserBean user : users) {
                    Map<String, Object> item = PickAtUserActivity.buildMemberItem(PickAtUserActivity.this, user, null);
                    items.add(item);
                    // Because the sort groups equal initials together, each key is appended once
                    // and its members are contiguous in items, which the offsets depend on.
                    final String k = user.getPinyin().substring(0, 1).toUpperCase();
                    if (sectionKeys.contains(k)) {
                        sectionMembers.get(k).add(user.getPinyin());
                    } else {
                        sectionKeys.add(k);
                        List<String> nameList = new ArrayList<>();
                        nameList.add(user.getPinyin());
                        sectionMembers.put(k, nameList);
                    }
                }

                // Running total of section sizes: the placeholder with 1 entry gives offset 0,
                // then "L" with two users gets offset 1 and "Z" gets offset 3, matching those
                // rows' positions in items.
                for (int index = 0; index < sectionKeys.size(); index++) {
                    sectionPositions.put(sectionKeys.get(index), positionIndex);
                    sectionOffsets.add(positionIndex);
                    positionIndex += sectionMembers.get(sectionKeys.get(index)).size();
                }

                // Only the section adapter is refreshed; searchItems is not touched here.
                sectionAdapter.notifyDataSetChanged();
            }
        };
        callback.failMessage = "获取群成员列表失败，请稍后重试";
        ApiClient.getInstance().getGroupUserInfo(groupId, Integer.MAX_VALUE, callback);
    }

    @Override
    protected View createLeftView() {
        // The default left view is cast to TextView and relabelled with the cancel string.
        TextView view = (TextView) generateDefaultLeftView();
        view.setText(R.string.cancel);
        return view;
    }

    @Override
    public void onBackPressed() {
        // While searching, back leaves search mode instead of closing the picker.
        if (this.searching) {
            this.searchEditText.setSearchMode(false);
        } else {
            finish();
        }
    }

}
