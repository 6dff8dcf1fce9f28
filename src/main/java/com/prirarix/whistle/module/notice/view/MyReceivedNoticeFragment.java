/*
 * Shows received notices in one refreshable list that mixes three row kinds: plain notices, entry
 * rows that each stand for one app's messages or for the system messages, and time-group header
 * bars. Every row is a map in notices, keyed by the key arrays and bound by AppListAdapter to the
 * parallel view-id arrays, with NoticeItemBinder handling the flags. Rows arrive through
 * loadNotices (pages of 45) and loadMore (one row), and registered broadcasts add, remove, mark or
 * re-sort rows. After each change the time bars are rebuilt from create_time before the adapter is
 * notified.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.widget.RoundBackgroundSpan;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.WxServiceBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.module.appmsg.view.AppMessageListActivity;
import com.prirarix.whistle.module.setting.view.NoticeSettingActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReceivedNoticeFragment extends BaseFragment {

    /**
     * The three row kinds, stored under "itemType"; each value is also the index of its layout in
     * itemLayouts, so the two must stay in the same order.
     */
    private final int TYPE_NOTICE = 0;
    private final int TYPE_TIME_BAR = 1;
    private final int TYPE_APP_ENTRY = 2;

    private Context context;

    /**
     * Holds real rows and time bars together, so paging offsets subtract countTimeBars and bars
     * never count as fetched notices.
     */
    List<Map<String, Object>> notices;//总的数据源
    AppListAdapter adapter;
    /**
     * loadNotices sets this back to false when its page arrives, clearing the list at that moment.
     */
    boolean loadAll = false;//控制加载或者刷新应用消息实体的范围是否取全部，还是只取刷新范围

    private View rootView;

    /**
     * Parallel to noticeViewIds: the key at each index feeds the view id at the same index.
     * "unreadCount" appears at indexes 3 and 14, so the single read flag stored under it drives
     * both the unread_no dot and the notice_item_set_read button.
     */
    private String[] noticeKeys = new String[]{"noticeTitle", "time", "signature", "unreadCount", "itemClick",
            "imgSign", "fileSign", "activityLocation", "activityTime", "activityPanel", "activityLocationPlus", "dividerVisibility",
            "paddingSignature", "receiptSign", "unreadCount", "setReadClick", "deleteClick", "swipeClose"};
    private int[] noticeViewIds = new int[]{R.id.tv_notice_title, R.id.tv_datetime, R.id.tv_notice_signature, R.id.unread_no,
            R.id.container, R.id.img_sign, R.id.file_sign, R.id.activity_location, R.id.activity_time, R.id.activity_location_time_panel,
            R.id.activity_location_plus, R.id.v_list_item_divider, R.id.signature_panel, R.id.receipt_sign, R.id.notice_item_set_read, R.id.notice_item_set_read,
            R.id.notice_item_delete, R.id.sml_view};
    /**
     * Parallel to entryViewIds. tv_unread_count gets two keys, the count text and its visibility
     * flag, and notice_item_set_read gets both the "unread" flag, which is true when nothing is
     * unread, and the mark-read click.
     */
    private String[] entryKeys = new String[]{"title", "time", "content", "unreadCount", "unreadCountVisible", "itemClick",
            "unread", "setReadClick", "deleteClick", "swipeClose", "dividerVisibility"};
    private int[] entryViewIds = new int[]{R.id.tv_notice_title, R.id.tv_datetime, R.id.tv_notice_content, R.id.tv_unread_count,
            R.id.tv_unread_count, R.id.container, R.id.notice_item_set_read, R.id.notice_item_set_read, R.id.notice_item_delete,
            R.id.sml_view, R.id.v_list_item_divider};
    private String[] timeKeys = new String[]{"timeTitle"};
    private int[] timeViewIds = new int[]{R.id.tv_time_bar};

    private int[] itemLayouts = new int[]{R.layout.item_my_received_notice, R.layout.item_received_time_bar, R.layout.item_my_received_app_notice};

    /**
     * Used only for the activity time shown on notice rows.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Edits notices in place for each registered action; every branch that adds or removes a row
     * regroups time bars before notifying the adapter, since bar positions depend on neighbouring
     * rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.prirarix.whistle.notice_received_new")) {
                NoticeBean noticeBean = (NoticeBean) intent.getSerializableExtra("data");
                // The new row goes to index 0, above any bar; updateTimeBars(false) then drops all
                // bars and regroups from scratch, so the row lands under the right header.
                notices.add(0, buildNoticeItem(noticeBean));
                updateTimeBars(false);
                adapter.notifyDataSetChanged();
                if (notices.size() != 0) {
                    hideLoading();
                }
                // Pull-to-load stays enabled only while some row is shown.
                listView.setPullLoadEnable(notices.size() > 0);
            } else if (action.equals("com.prirarix.whistle.notice_mark_read")) {
                String msgId = intent.getStringExtra("data");
                Map<String, Object> vo = findByMsgId(msgId);
                if (vo != null) {
                    // noticeKeys[3] holds the read flag; true makes the binder hide both the
                    // unread dot and the mark-read button.
                    vo.put(noticeKeys[3], true);//标记已读
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.prirarix.whistle.notice_delete")) {
                String msgId = intent.getStringExtra("data");
                Map<String, Object> vo = findByMsgId(msgId);
                if (vo != null) {
                    notices.remove(vo);
                    updateTimeBars(false);
                    adapter.notifyDataSetChanged();
                }
                // This runs even when no row matched the id.
                loadMore();//再拉一条补上
            } else if (action.equals("com.prirarix.whistle.notice_appmsg_entry_update")) {
                NoticeBean noticeBean = (NoticeBean) intent.getSerializableExtra("data");
                if (noticeBean == null) {//return no update
                    adapter.notifyDataSetChanged();
                    if (notices.size() != 0) {
                        hideLoading();
                    }
                } else {
                    String appId = noticeBean.getApp_id();
                    // The app's old entry row is dropped first so this update replaces it rather
                    // than adding a second one; the fresh row is appended at the end and moved
                    // into place by the sort below.
                    removeAppEntry(appId);

                    //应用消息实体
                    Map<String, Object> appEntryItem = buildEntryItem(noticeBean.getExtraForEntry());
                    if (appEntryItem != null) {
                        notices.add(appEntryItem);
                    }

                    // Bars have no create_time, so they are removed before sorting;
                    // updateTimeBars(true) below relies on that removal having already happened.
                    removeTimeBars();

                    if (!notices.isEmpty()) {
                        //按时间排序
                        Collections.sort(notices, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                                if (lhs.containsKey("create_time") && rhs.containsKey("create_time")) {
                                    long ltime = (long) lhs.get("create_time");
                                    long rtime = (long) rhs.get("create_time");
                                    // Newest first: for create_time 200 against 100 this returns
                                    // -1, so 200 comes first; equal times give 0, and a row
                                    // missing create_time gives 1.
                                    return ltime - rtime == 0 ? 0 : ltime - rtime > 0 ? -1 : 1;
                                }
                                return 1;
                            }
                        });
                    }
                    updateTimeBars(true);

                    adapter.notifyDataSetChanged();
                    if (notices.size() != 0) {
                        hideLoading();
                    }
                    listView.setPullLoadEnable(notices.size() > 0);
                }
            } else if (action.equals("com.prirarix.whistle.action_notice_system_msg_entry_update")) {
                NoticeBean noticeBean = (NoticeBean) intent.getSerializableExtra("data");
                // The system entry is removed before the null check, so an update without a bean
                // leaves the list with no system row.
                removeSystemEntry();

                if (noticeBean == null) {
                    adapter.notifyDataSetChanged();
                    if (notices.size() != 0) {
                        hideLoading();
                    }
                } else {
                    //应用消息实体
                    Map<String, Object> appEntryItem = buildEntryItem(noticeBean.getExtraForEntry());
                    if (appEntryItem != null) {
                        notices.add(appEntryItem);
                    }

                    removeTimeBars();
                    if (!notices.isEmpty()) {
                        //按时间排序
                        Collections.sort(notices, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                                if (lhs.containsKey("create_time") && rhs.containsKey("create_time")) {
                                    long ltime = (long) lhs.get("create_time");
                                    long rtime = (long) rhs.get("create_time");
                                    return ltime - rtime == 0 ? 0 : ltime - rtime > 0 ? -1 : 1;
                                }
                                return 1;
                            }
                        });
                    }
                    updateTimeBars(true);

                    adapter.notifyDataSetChanged();
                    if (notices.size() != 0) {
                        hideLoading();
                    }
                    listView.setPullLoadEnable(notices.size() > 0);
                }
            } else if (action.equals("com.prirarix.whistle.notice_appmsg_entry_delete")) {
                String appId = intent.getStringExtra("data");
                removeAppEntry(appId);
                updateTimeBars(false);
                adapter.notifyDataSetChanged();

                loadMore();//再拉一条补上

                if (notices.isEmpty()) {
                    setState(0);
                }
                listView.setPullLoadEnable(notices.size() > 0);
            } else if (action.equals("com.prirarix.whistle.action_notice_system_msg_entry_delete")) {
                removeSystemEntry();
                updateTimeBars(false);
                adapter.notifyDataSetChanged();

                loadMore();//再拉一条补上

                if (notices.isEmpty()) {
                    setState(0);
                }
                listView.setPullLoadEnable(notices.size() > 0);
            } else if (action.equals("com.prirarix.whistle.action_notice_is_canceled")) {
                // This action carries the id under "msg_id" rather than "data" as the other
                // actions do.
                String msgId = intent.getStringExtra("msg_id");
                Map<String, Object> vo = findByMsgId(msgId);
                if (vo != null) {
                    notices.remove(vo);
                    updateTimeBars(false);
                    adapter.notifyDataSetChanged();

                    loadMore();//再拉一条补上

                    if (notices.isEmpty()) {
                        setState(0);
                    }
                }
                listView.setPullLoadEnable(notices.size() > 0);
            } else if ("com.prirarix.whistle.action_notice_all_appmsg_entry_update".equals(intent.getAction())) {
                // Reloads from offset 0 and replaces the whole list when the page arrives.
                loadAll = true;
                loadNotices();
            }
        }
    };

    private void removeSystemEntry() {
        // The system entry row is the one whose msg_type is 10087, as buildEntryItem sets it.
        Map<String, Object> found = findByMsgType(10087);
        if (found != null) {
            notices.remove(found);
        }
    }

    /**
     * Scans entry rows only; the system entry has no "app_id", so it never matches. appId must not
     * be null, since equals is called on it.
     */
    private void removeAppEntry(String appId) {
        Map<String, Object> found = null;
        for (Map<String, Object> notice : notices) {
            int type = (int) notice.get("itemType");
            if (type == TYPE_TIME_BAR || type == TYPE_NOTICE) {
                continue;
            }
            if (appId.equals(notice.get("app_id"))) {
                found = notice;
                break;
            }
        }
        if (found != null) {
            notices.remove(found);
        }
    }

    private void loadMore() {
        // Requests one notice starting just past the real rows held, and NewNoticeListener appends
        // it. For example, 12 rows of which 3 are time bars give offset 9.
        app.noticeManager.loadNotices(notices.size() - countTimeBars(), 1, new NewNoticeListener(this));
    }

    /**
     * Matches any row whose "msg_id" equals msgId; entry rows carry the msg_id of their related
     * message, so they can match as well. Time bars have no id and are passed over.
     */
    private Map<String, Object> findByMsgId(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (Map<String, Object> notice : notices) {
            if (msgId.equals((String) notice.get("msg_id"))) {
                return notice;
            }
        }
        return null;
    }

    /**
     * Finds the app entry row for appId, treating two null ids as equal; loadNotices uses it so an
     * app already shown does not get a second entry.
     */
    private Map<String, Object> findAppEntryRow(String appId) {
        for (Map<String, Object> notice : notices) {
            if ((int) notice.get("itemType") != TYPE_APP_ENTRY || (int) notice.get("msg_type") != 10086) {
                continue;
            }
            Object rowAppId = notice.get("app_id");
            if (appId == null ? rowAppId == null : appId.equals(rowAppId)) {
                return notice;
            }
        }
        return null;
    }

    /**
     * Returns the first non-bar row with this msg_type; bars are skipped because they hold no
     * msg_type to unbox.
     */
    private Map<String, Object> findByMsgType(int type) {
        for (Map<String, Object> notice : notices) {
            if ((int) notice.get("itemType") == TYPE_TIME_BAR) {
                continue;
            }
            if ((int) notice.get("msg_type") == type) {
                return notice;
            }
        }
        return null;
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notice_history_layout, null);
        loadingView = (WhistleLoadingView) rootView.findViewById(R.id.fragment_loading);
        loadingView.setEmptyIcon(R.drawable.icon_my_received_notice_empty);
        loadingView.setEmptyTextRes(R.string.notice_received_list_is_null);

        listView = (FanrRefreshListView) rootView.findViewById(R.id.notice_list_history);
        // Both maps are keyed by layout resource, so the adapter can look up which keys and view
        // ids belong to the layout a row uses.
        Map<Integer, String[]> keysMap = new HashMap<>();
        keysMap.put(itemLayouts[TYPE_NOTICE], noticeKeys);
        keysMap.put(itemLayouts[TYPE_TIME_BAR], timeKeys);
        keysMap.put(itemLayouts[TYPE_APP_ENTRY], entryKeys);
        Map<Integer, int[]> viewIdsMap = new HashMap<>();
        viewIdsMap.put(itemLayouts[TYPE_NOTICE], noticeViewIds);
        viewIdsMap.put(itemLayouts[TYPE_TIME_BAR], timeViewIds);
        viewIdsMap.put(itemLayouts[TYPE_APP_ENTRY], entryViewIds);

        // The list must exist before the adapter is built and before loadNotices runs, because its
        // callback appends to the list and notifies the adapter.
        notices = new ArrayList<>();
        adapter = new AppListAdapter(context, notices,
                itemLayouts, keysMap, viewIdsMap, DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 30));
        // The binder handles the Boolean flags that set visibility, padding and swipe state.
        adapter.itemBinder = new NoticeItemBinder(this);
        listView.setAdapter(adapter);
        listView.refreshHelper.setEnabled(true);
        // Scroll-triggered loading goes through scheduleLoadMore and fetches one row at a time.
        listView.setScrollListener(new LoadMoreListener(this));

        loadNotices();
        setupEmptyView();

        listView.setOnRefreshListener(new NoticeRefreshListener(this));
        setupListView(listView);
        // Registered last, once notices, adapter and listView exist, because every branch of the
        // receiver uses them; onDestroy unregisters it.
        BroadcastUtils.register(receiver,
                "com.prirarix.whistle.notice_delete",
                "com.prirarix.whistle.notice_received_new",
                "com.prirarix.whistle.notice_mark_read",
                "com.prirarix.whistle.notice_appmsg_entry_update",
                "com.prirarix.whistle.notice_appmsg_entry_delete",
                "com.prirarix.whistle.action_notice_all_appmsg_entry_update",
                "com.prirarix.whistle.action_notice_system_msg_entry_update",
                "com.prirarix.whistle.action_notice_system_msg_entry_delete",
                "com.prirarix.whistle.action_notice_is_canceled");
        return rootView;
    }

    @Override
    protected final void setupEmptyView() {
        // Retry does nothing here; the empty view's click action opens the publish screen.
        setEmptyAction(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onClick(View v) {
                publishClickListener.onClick(v);
            }
        });

    }

    /**
     * Fetches up to 45 notices, from offset 0 when loadAll is set and otherwise from the count of
     * real rows held. With loadAll the old rows stay visible until the page arrives, and only then
     * is the list cleared.
     */
    void loadNotices() {
        // For example, 20 rows of which 4 are bars give a start of 16 on a normal call.
        int count = notices.size() - countTimeBars();
        int start = loadAll ? 0 : count;
        app.noticeManager.loadNotices(start, 45, new NoticeManager.NoticeListListener() {
            @Override
            public void onNoticesLoaded(int size, List<NoticeBean> noticeBeen) {
                List<Map<String, Object>> result = new ArrayList<>();
                for (int i = 0; i < noticeBeen.size(); i++) {
                    NoticeBean bean = noticeBeen.get(i);
                    int msgType = bean.getMsg_type();
                    // Both types become entry rows. App entries are checked by app, the system entry
                    // by type: a held row is not added again unless loadAll is set.
                    // Entries in the same page are not checked against each other.
                    if (10086 == msgType || 10087 == msgType) {
                        if ((msgType == 10086 && findAppEntryRow(bean.getApp_id()) == null) ||
                                (msgType == 10087 && findByMsgType(10087) == null)) {
                            Map<String, Object> entry = buildEntryItem(bean.getExtraForEntry());
                            if (entry != null) {
                                result.add(entry);
                            }
                        } else {
                            if (loadAll) {
                                Map<String, Object> entry = buildEntryItem(bean.getExtraForEntry());
                                if (entry != null) {
                                    result.add(entry);
                                }
                            }
                        }
                    } else {//正常通知消息
                        result.add(buildNoticeItem(bean));
                    }
                }

                // The entry check above ran against the old list, so with loadAll the held entries
                // were rebuilt through the else branch; clearing here keeps them from appearing
                // twice.
                if (loadAll) {
                    loadAll = false;
                    notices.clear();
                }
                notices.addAll(result);

                updateTimeBars(false);
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(notices.size() > 0);
                // size comes from the manager. While the list, time bars included, is shorter than
                // size, load-more is reset; otherwise the no-more handler is set to show the
                // footer view.
                if (notices.size() < size) {
                    listView.resetLoadMore();
                } else {
                    listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                }
                listView.onLoadComplete();
                if (notices.size() <= 0 && result.size() <= 0) {
                    setState(0);
                }
            }
        });
    }

    /**
     * Inserts a header bar above each run of rows in the same time group and sets each row's
     * divider flag. With false it first drops all bars; with true the caller must already have
     * removed them, since every row read here needs a create_time. An empty list returns at once.
     */
    void updateTimeBars(boolean isSingleUpdate) {
        if (CollectionUtils.isEmpty(notices)) {
            return;
        }
        if (!isSingleUpdate) {
            removeTimeBars();
        }
        boolean flag;
        TimeUtils.TimeSortedType timeSortedType;
        TimeUtils.TimeSortedType previousSortedType;
        // Walking from the end means a bar inserted at i shifts only rows already visited, so
        // index i-1 is still the previous real row. Example: today A, today B, yesterday C becomes
        // bar, A, B, bar, C, with the divider shown only on B.
        for (int i = notices.size() - 1; i >= 0; i--) {
            Map<String, Object> map = notices.get(i);
            timeSortedType = TimeUtils.getSortedType((long) map.get("create_time"));
            if (i == 0) {
                notices.add(i, createTimeBar(timeSortedType));
                flag = false;
            } else {
                previousSortedType = TimeUtils.getSortedType((long) notices.get(i - 1).get("create_time"));
                if (timeSortedType != previousSortedType) {
                    notices.add(i, createTimeBar(timeSortedType));
                }
                // The divider is shown only when the row above is in the same group; a row that
                // starts a group gets false because a bar sits above it.
                flag = (timeSortedType == previousSortedType);
            }
            int itemType = (int) map.get("itemType");
            if (itemType == TYPE_NOTICE) {
                map.put(noticeKeys[11], flag);
            } else if (itemType == TYPE_APP_ENTRY) {
                map.put(entryKeys[10], flag);
            }
        }
    }

    /**
     * Walks backwards so that removals do not shift the indexes still to be checked.
     */
    private void removeTimeBars() {
        //移除时间bar
        for (int i = notices.size() - 1; i >= 0; i--) {
            Map<String, Object> notice = notices.get(i);
            if (notice == null) {
                continue;
            }
            if ((int) notice.get("itemType") == TYPE_TIME_BAR) {
                notices.remove(i);
            }
        }
    }

    private Map<String, Object> createTimeBar(TimeUtils.TimeSortedType timeSortedType) {
        Map<String, Object> ret = new HashMap<>();
        // The bar text is the group's string resource, so activity must be attached.
        ret.put(timeKeys[0], activity.getString(timeSortedType.getTextResId()));
        ret.put("itemType", TYPE_TIME_BAR);
        return ret;
    }

    private int countTimeBars() {
        int count = 0;
        for (int i = notices.size() - 1; i >= 0; i--) {
            Map<String, Object> map = notices.get(i);
            if ((int) map.get("itemType") == TYPE_TIME_BAR) {
                count++;
            }
        }
        return count;
    }

    /**
     * Turns a notice into a row map. msg_content is parsed as JSON, and on failure an empty
     * content bean is used, so a bad body still yields a row. The mark-read and delete listeners
     * capture this map, so they act on the row itself.
     */
    Map<String, Object> buildNoticeItem(final NoticeBean item) {
        Map<String, Object> ret = new HashMap<>();
        NoticeContentBean bean;
        try {
            bean = WhistleUtils.gson.fromJson(item.getMsg_content(), NoticeContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            bean = new NoticeContentBean();
        }

        // create_time, msg_id and msg_type are not in noticeKeys and are not bound to views; they
        // serve sorting, lookup and time grouping.
        ret.put("create_time", item.getSend_time());
        ret.put("msg_id", item.getMsg_id());
        ret.put("msg_type", item.getMsg_type());
        ret.put(noticeKeys[0], item.getTitle().trim());
        ret.put(noticeKeys[1], DateUtils.formatTime(item.getSend_time()));
        ret.put(noticeKeys[2], TextUtils.isEmpty(bean.getSignature()) ? "" : TextFormatUtils.formatContent(bean.getSignature()));
        ret.put(noticeKeys[3], item.isRead());
        ret.put(noticeKeys[4], new ContinuousClickListener(1000) {
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                intent.putExtra("message", WhistleUtils.gson.toJson(item));
                intent.putExtra("canStore", true);
                context.startActivity(intent);
            }
        });
        // True when there are no images, which the binder turns into a hidden image marker;
        // file_sign below follows the same rule.
        ret.put(noticeKeys[5], bean.getImg_path().isEmpty());
        ret.put(noticeKeys[6], bean.getFile().isEmpty());
        if (!TextUtils.isEmpty(bean.getLocation())) {
            ret.put(noticeKeys[7], "[" + bean.getLocation());
        } else {
            ret.put(noticeKeys[7], "");
        }

        if (bean.getTime() > 0) {
            ret.put(noticeKeys[8], dateFormat.format(bean.getTime()));
        } else {
            ret.put(noticeKeys[8], "");
        }

        // When neither location nor time is set, the binder hides the location-and-time panel and
        // drops the 8 dp top padding of the signature panel.
        boolean isAllEmpty = TextUtils.isEmpty(bean.getLocation()) && bean.getTime() == 0;
        ret.put(noticeKeys[9], isAllEmpty);
        ret.put(noticeKeys[10], TextUtils.isEmpty(bean.getLocation()));

        ret.put("itemType", TYPE_NOTICE);

        ret.put(noticeKeys[12], isAllEmpty);
        app.appInfo.isGuestMode();
        // Only is_receipt 2 shows the receipt mark.
        ret.put(noticeKeys[13], item.getIs_receipt() == 2);

        // Same key as noticeKeys[3], so this write repeats that value.
        ret.put(noticeKeys[14], item.isRead());
        ret.put(noticeKeys[15], new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                markItemRead(ret);
            }
        });
        ret.put(noticeKeys[16], new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                deleteItem(ret);
            }
        });
        // Always true, so every bind closes any open swipe menu on the recycled row.
        ret.put(noticeKeys[17], true);
        return ret;
    }

    //标记为已读
    private void markItemRead(Map<String, Object> item) {
        // Chooses the action by msg_type. App entries mark all of that app's messages read and
        // broadcast the refreshed entry, which the receiver uses to rebuild the row. The system
        // entry is reset through the manager, and a plain notice is marked read by id.
        int msgType = (int) item.get("msg_type");
        if (msgType == 10086) {
            NoticeManager noticeManager = app.noticeManager;
            String appId = item.get("app_id").toString();
            noticeManager.messageDb.markAppMessagesReadByAppId(appId);
            noticeManager.notifyUnreadCountChanged();
            BroadcastUtils.sendBroadcast("com.prirarix.whistle.notice_appmsg_entry_update", noticeManager.findAppEntry(appId));
            adapter.notifyDataSetChanged();
        } else if (msgType == 10087) {
            app.noticeManager.resetSystemNoticeAndBroadcast();
            adapter.notifyDataSetChanged();
        } else {
            String msgId = item.get("msg_id").toString();
            app.noticeManager.markRead(msgId);
            adapter.notifyDataSetChanged();
            boolean read = (boolean) item.get(noticeKeys[3]);
            if (!read) {
                // Only a row still flagged unread cancels its status bar notification, whose id is
                // msg_id parsed as an int; a non-numeric id throws NumberFormatException.
                int notificationId = Integer.parseInt(msgId);
                app.statusBarManager.cancelNotification(notificationId, 0);
            }

        }
    }

    private void deleteItem(Map<String, Object> item) {
        // Entry rows ask for confirmation and leave removal to the manager; a plain notice is
        // deleted at once, removed from the list, and its time bars are regrouped.
        int msgType = (int) item.get("msg_type");
        if (msgType == 10086) {
            String appId = item.get("app_id").toString();
            confirmDeleteAll(false, appId);
        } else if (msgType == 10087) {
            confirmDeleteAll(true, "");
        } else {
            String msgId = item.get("msg_id").toString();
            app.noticeManager.deleteNotice(msgId);
            app.noticeManager.updateCollectState(msgId);
            notices.remove(item);
            updateTimeBars(false);
            adapter.notifyDataSetChanged();

            boolean read = (boolean) item.get(noticeKeys[3]);
            if (!read) {
                int notificationId = Integer.parseInt(msgId);
                app.statusBarManager.cancelNotification(notificationId, 0);
            }

            if (notices.isEmpty()) {
                setState(0);
            }
            StatisticsUtils.recordEvent(activity, "027", StatisticsUtils.getPageName());
        }
    }

    /**
     * Shows a confirm dialog. Only its OK listener calls the manager, and this method itself does
     * not touch notices.
     */
    private void confirmDeleteAll(final boolean system, final String appId) {
        WhistleUtils.showConfirmDialog(activity,
                getString(R.string.hint),
                getString(system ? R.string.ack_delete_all_system_msg : R.string.ack_delete_all_app_msg),
                getString(R.string.cancel), getString(R.string.ok), false, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (system) {
                            app.noticeManager.clearSystemNotices();
                            app.statusBarManager.cancelSystemMessages();
                        } else {
                            app.noticeManager.removeAppMessages(appId);
                        }
                    }
                }, 0);
    }

    /**
     * Builds an entry row. entryType 1 gives the system entry with msg_type 10087, any other value
     * gives 10086, and only entryType 0 stores app_id. Returns null when there is no related
     * message.
     */
    Map<String, Object> buildEntryItem(NoticeBean.EntryEntity extraForEntry) {
        Map<String, Object> ret = new HashMap<>();

        final boolean systemEntry = extraForEntry.entryType == 1;
        final NoticeBean item = extraForEntry.relatedAppMessage;

        NoticeContentBean messageContent;
        try {
            messageContent = WhistleUtils.gson.fromJson(item.getMsg_content(), NoticeContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            messageContent = new NoticeContentBean();
        }

        if (item == null) {
            return null;
        }

        ret.put("create_time", item.getSend_time());
        ret.put("msg_id", item.getMsg_id());
        ret.put("msg_type", systemEntry ? 10087 : 10086);
        if (extraForEntry.entryType == 0) {
            ret.put("app_id", item.getApp_id());
        }

        String appName = item.getApp_info().getApp_name();
        if (appName == null) {
            appName = "";
        }
        // The system entry uses a fixed string resource as its title; an app entry uses the app
        // name, with an empty string when it has none.
        ret.put(entryKeys[0], systemEntry ? activity.getString(R.string.system_msg_entry_name) : appName);

        ret.put(entryKeys[1], DateUtils.formatTime(item.getSend_time()));
        final String title = item.getTitle();
        String detail = "";
        if (messageContent != null && !CollectionUtils.isEmpty(messageContent.getMessage())) {
            detail = messageContent.getMessage().get(0);
        }
        // For the system entry the content is the title, a colon and the first message line, such
        // as "Meeting: Room 3"; an app entry shows the title alone.
        String appContent = title + ": " + detail;
        if (!systemEntry) {
            appContent = title;
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(appContent);
        RoundBackgroundSpan backgroundSpan = new RoundBackgroundSpan(activity, 0xffffff, 0);
        backgroundSpan.paddingLeft = 0;
        spannableString.setSpan(backgroundSpan, 0, appContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ret.put(entryKeys[2], appContent);
        // Counts above 99 are capped in the text, so 150 becomes "99+" and 7 stays "7"; the next
        // key hides the badge at 0.
        ret.put(entryKeys[3], extraForEntry.unreadCount > 99 ? "99+" : "" + extraForEntry.unreadCount);
        ret.put(entryKeys[4], extraForEntry.unreadCount > 0);
        ret.put(entryKeys[5], new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (systemEntry) {
                    intent.setClass(context, SystemMessagesActivity.class);
                } else {
                    intent.setClass(context, AppMessageListActivity.class);
                    intent.putExtra("app", item.getApp_info());
                }
                context.startActivity(intent);
            }
        });

        // True when nothing is unread, which hides the mark-read button.
        ret.put(entryKeys[6], extraForEntry.unreadCount == 0);
        ret.put(entryKeys[7], new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                markItemRead(ret);
            }
        });
        ret.put(entryKeys[8], new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                deleteItem(ret);
            }
        });

        ret.put(entryKeys[9], true);
        ret.put("itemType", TYPE_APP_ENTRY);
        return ret;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter built in onCreateContentView and the click intents read context, which works
        // because attach comes first in the fragment lifecycle.
        this.context = activity;
    }

    /**
     * Waits 500 ms. It skips the load if the fragment is detached by then.
     */
    void scheduleLoadMore() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                loadMore();
            }
        }, 500);
    }

    /**
     * Also used by the empty view's action.
     */
    View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.startActivity(new Intent(context, NoticePublishActivity.class));
        }
    };

    /**
     * Shows the tips bar only when the cloud flag is not 0, the stored guide flag is unset, and
     * the server reports no bind. Either button hides the bar and stores the flag, so it stays
     * hidden afterwards.
     */
    public final void showWxTips() {
        final View wxTipsView = rootView.findViewById(R.id.wx_tips);
        wxTipsView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxTipsView.setVisibility(View.GONE);
                PreferenceUtils.putBoolean("key_wx_service_tips_guide_flag", true);
            }
        });
        wxTipsView.findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxTipsView.setVisibility(View.GONE);
                PreferenceUtils.putBoolean("key_wx_service_tips_guide_flag", true);
                startActivity(new Intent(activity, NoticeSettingActivity.class));
            }
        });
        if (app.cloudConfig.getSet_flag() == 0) {
            wxTipsView.setVisibility(View.GONE);
        }
        else if (PreferenceUtils.getBoolean("key_wx_service_tips_guide_flag", false)) {
            wxTipsView.setVisibility(View.GONE);
        }
        else {
            ApiClient.getInstance().getQRCode(new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse2 response) {
                    // With no data or no bean, the visibility is left as it was.
                    if (response.data != null) {
                        WxServiceBean bean = ((DataObject<WxServiceBean>) response.data).getData();
                        if (bean != null) {
                            if (bean.hasBind()) {
                                wxTipsView.setVisibility(View.GONE);
                            } else {
                                wxTipsView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void refreshList() {
        // adapter stays null until onCreateContentView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible span of this page is reported to the
        // analytics agent.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateContentView.
        BroadcastUtils.unregister(receiver);
    }
}
