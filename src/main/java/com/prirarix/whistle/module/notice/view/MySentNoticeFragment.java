/*
 * Shows the list of notices the current user has sent. It pages them out of the local notice store
 * through app.noticeManager. When the store is empty and a sync is due, or the user pulls to
 * refresh, it replaces the store with the server's list. Each notice becomes a map row whose
 * itemKeys line up index by index with itemViewIds, so AppListAdapter binds titles, status text,
 * flags and click listeners by position. The row list notices and the counter totalCount are
 * shared by the load path, the row actions and a local broadcast receiver that adds new sends,
 * updates unread counts and applies revokes. onCreateContentView registers the receiver and starts
 * the first local load, and onDestroy unregisters it.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.MySendNoticeBean;
import com.prirarix.whistle.common.entity.MySendNoticeList;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.RevokeBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.info.AppInfoHelper;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySentNoticeFragment extends BaseFragment {
    /**
     * Page size for the local store query and for the slice of a server sync shown first; it is
     * also the threshold against totalCount that decides whether load-more stays on.
     */
    int pageSize = 45;
    /**
     * Rows bound by the adapter, one map per notice. Besides the itemKeys entries, each map holds
     * "msg_id" and "msg" (the NoticeBean), which the receiver and the click handlers look up.
     */
    List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    /**
     * Order must match itemViewIds, since key i binds to view i. Other code reads these keys by
     * index: 1 is the status text, 4 the scheduled flag, 5 the cancel visibility and 8 the swipe
     * state.
     */
    String[] itemKeys = new String[]{
            "title", "unread_tip", "time", "item_click", "delay_flag", "showCancelItem", "cancelItem",
            "deleteItem", "swipeClose"
    };
    /**
     * The cancel view id appears twice, so that one view receives both the showCancelItem boolean
     * and the cancelItem listener.
     */
    private int[] itemViewIds = new int[]{
            R.id.title, R.id.unread_tip, R.id.time, R.id.container,
            R.id.notice_sended_delayed_flag,
            R.id.notice_item_cancel_notice, R.id.notice_item_cancel_notice, R.id.notice_item_delete,
            R.id.sml_view
    };
    int[] itemLayouts = new int[]{R.layout.my_send_list_item};
    /**
     * Both maps are keyed by layout id and are filled in onCreateContentView before the adapter is
     * built.
     */
    private Map<Integer, String[]> itemKeysByLayout = new HashMap<Integer, String[]>();
    private Map<Integer, int[]> itemViewIdsByLayout = new HashMap<Integer, int[]>();
    SwipeRefreshLayout refreshLayout;
    /**
     * Count of sent notices. It goes up on a new send, down on a delete, and is overwritten by
     * each load or sync; it is compared with pageSize to keep or stop load-more.
     */
    int totalCount;
    private View rootView;
    AppListAdapter adapter;
    boolean loaded = true;
    /**
     * Activity captured in onAttach; used to build the adapter, convert dp values and start the
     * detail screen.
     */
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.personal_notice_list, null);
        listView = (FanrRefreshListView) rootView.findViewById(R.id.personal_listview);
        listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        // This SwipeRefreshLayout doubles as the empty state. It is made visible when there are no
        // rows and hidden when rows exist, and its own pull gesture reaches the server only when
        // the network is up.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.empty_view);
        AppInfoHelper.isTestEnv();
        refreshLayout.setBackgroundResource(R.color.back_ground_color_f0);
        refreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, only the toast is shown and this layout's spinner is stopped;
                // no request is made.
                if (!WhistleUtils.isNetworkAvailable(app)) {
                    MessageToast.showNetworkUnavailable(app);
                    refreshLayout.setRefreshing(false);
                    return;
                }
                fetchFromServer();
            }
        });
        // Registered before the adapter and the first load, so that sends, unread-count changes
        // and revokes broadcast during loading reach the rows; onDestroy unregisters it.
        BroadcastUtils.register(receiver, "com.prirarix.whistle.send_new_notice", "com.prirarix.notice_unread_people_count_changed", "com.prirarix.whistle.action_notice_is_canceled");
        itemKeysByLayout.put(R.layout.my_send_list_item, itemKeys);
        itemViewIdsByLayout.put(R.layout.my_send_list_item, itemViewIds);
        // The 60dp and 30dp values are converted to pixels for the screen density before the
        // adapter gets them.
        adapter = new AppListAdapter(context, notices, itemLayouts, itemKeysByLayout, itemViewIdsByLayout,
                DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 30));
        // When a row's swipe finishes, its swipe flag (key 8) is set to false and the list closes
        // whichever row is open.
        adapter.afterSwipeListener = new AppListAdapter.afterSwipeItemListener() {
            @Override
            public void afterSwipeItem(int position) {
                Map<String, Object> map = notices.get(position);
                map.put(itemKeys[8], false);
                listView.closeOpenedItem();
            }
        };
        listView.setAdapter(adapter);
        // The list's own pull-refresh goes straight to fetchFromServer, which handles a missing
        // network itself by ending both refresh indicators.
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFromServer();
            }
        });
        // Load-more reads the next page from the local store, offset by the number of rows already
        // shown.
        listView.setScrollListener(new FanrRefreshListView.ListScrollListener() {
            @Override
            public void onLoadMore() {
                loadNotices();
            }
        });
        setupListView(listView);
        // The first load is local; loadNotices falls back to a server fetch only when the store is
        // empty and app.needSyncSentNotices is set. The loading view shown next is hidden by
        // buildItem or showNotices once data arrives, or by a failed server response.
        loadNotices();
        showLoading();
        return rootView;
    }

    /**
     * Builds one adapter row. A scheduled, canceled notice gets the undone text; a scheduled
     * notice not yet canceled gets the marker "-2" instead of read state; every other notice gets
     * its text from updateStatusText. The row also hides the loading view, since building any row
     * means data has arrived.
     */
    private Map<String, Object> buildItem(final NoticeBean messageInfo) {
        hideLoading();
        final Map<String, Object> item = new HashMap<String, Object>();
        item.put("msg_id", messageInfo.getMsg_id());
        item.put("msg", messageInfo);
        item.put(itemKeys[0], messageInfo.getTitle());
        if (messageInfo.isScheduleSend()) {
            if (messageInfo.isCancel()) {
                item.put(itemKeys[1], buildUndoneText(messageInfo));
            } else {
                // scheduled notices that are not sent yet show no read state
                item.put(itemKeys[1], "-2");
            }
        } else {
            updateStatusText(item, messageInfo);
        }
        item.put(itemKeys[2], DateUtils.formatTime(messageInfo.getSend_time()));
        // Opens NoticeDetailActivity with the notice as JSON and isMine true. It reads
        // item.get("msg") at click time, not messageInfo, so a bean that the revoke handler later
        // puts into the row is the one shown.
        item.put(itemKeys[3], new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                NoticeBean noticeBean = (NoticeBean) item.get("msg");
                intent.putExtra("message", WhistleUtils.gson.toJson(noticeBean));
                intent.putExtra("isMine", true);
                context.startActivity(intent);
                StatisticsUtils.onEvent(activity, "047", StatisticsUtils.newParams());
            }
        });
        // The delay flag is true only for scheduled notices that are not canceled; the cancel item
        // is shown for every notice that is not canceled.
        item.put(itemKeys[4], (messageInfo.isScheduleSend() && !messageInfo.isCancel()));
        item.put(itemKeys[5], !messageInfo.isCancel());
        // Revoke. With no network, only a failure toast is shown. Otherwise a confirm dialog calls
        // noticeRevoke, and on success it broadcasts the canceled action with this msg_id, so the
        // receiver refetches the notice and updates this row.
        item.put(itemKeys[6], new ContinuousClickListener(233) {
            @Override
            public void onContinuousClick(View v) {
                if (!WhistleUtils.isNetworkAvailable(activity)) {
                    MessageToast.showText("无网络连接，撤销失败");
                } else {
                    WhistleUtils.showConfirmDialog(activity, getString(R.string.tips), getString(R.string.core_revoke_notice_dialog_tip),
                            getString(R.string.cancel), getString(R.string.ok), false, null,
                            new ContinuousClickListener(233) {
                                @Override
                                public void onContinuousClick(View v) {
                                    adapter.notifyDataSetChanged();
                                    ApiClient.getInstance().noticeRevoke(item.get("msg_id").toString(),
                                            new HttpCallback() {
                                                @Override
                                                public void onSuccess(HttpResponse2 response) {
                                                    // The server recalls it; this row hears of it as from a recall push.
                                                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                                                            "com.prirarix.whistle.action_notice_is_canceled").putExtra("msg_id", item.get("msg_id").toString()));
                                                }
                                            });
                                }
                            }, 0);
                }
            }
        });
        // Delete. Online, the server delete runs and the row goes only if the response data is
        // true. Offline, removeItem drops it locally, after a confirm dialog; either dialog button
        // sets the preference to false, so later offline deletes skip the dialog.
        item.put(itemKeys[7], new ContinuousClickListener(233) {
            @Override
            public void onContinuousClick(View v) {
                if (WhistleUtils.isNetworkAvailable(activity)) {
                    final String msgId = item.get("msg_id").toString();
                    HttpCallback<DataObject<Boolean>> callback = new HttpCallback<DataObject<Boolean>>() {
                        @Override
                        public void onSuccess(HttpResponse2<DataObject<Boolean>> response) {
                            // After recall is called on noticeManager and the row is removed, one
                            // notice at offset notices.size() is read from the store to fill the
                            // slot freed at the end of the page; with 45 rows shown and one
                            // deleted, the read starts at offset 44.
                            if (response.data.getData()) {
                                app.noticeManager.recall(msgId);
                                totalCount--;
                                notices.remove(item);
                                adapter.notifyDataSetChanged();
                                app.noticeManager.loadSystemNotices(notices.size(), 1, new NoticeManager.NoticeListListener() {
                                    @Override
                                    public void onNoticesLoaded(int totalCount, List<NoticeBean> messageList) {
                                        // Replaces the counter decremented above with the store's
                                        // own total.
                                        MySentNoticeFragment.this.totalCount = totalCount;
                                        if (CollectionUtils.isEmpty(messageList)) {
                                            listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                                        } else {
                                            listView.resetLoadMore();
                                            notices.add(buildItem(messageList.get(0)));
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Worked case: with 46 notices and one deleted, totalCount becomes
                                // 45, which is not more than pageSize, so load-more stops with the
                                // footer shown.
                                if (totalCount <= pageSize) {
                                    listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                                }
                                // Once the last row is gone, load-more is disabled and the empty
                                // view is shown.
                                if (notices.size() <= 0) {
                                    listView.setPullLoadEnable(false);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                MessageToast.showResId(getContext(), R.string.del_fail);
                            }
                        }
                    };
                    callback.setFailMessage(R.string.del_fail);
                    ApiClient.getInstance().deleteNotice(app.getMyUid(), msgId, callback);
                } else {
                    // The preference defaults to true, so the confirm dialog appears on the first
                    // offline delete.
                    if (!PreferenceUtils.getBoolean("key_show_delete_mySend_dialog", true)) {
                        removeItem(item);
                    } else {
                        WhistleUtils.showConfirmDialog(activity, getString(R.string.hint), getString(R.string.hint_delete_local_sended_notice),
                                getString(R.string.cancel), getString(R.string.ok), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listView.closeOpenedItem();
                                PreferenceUtils.putBoolean("key_show_delete_mySend_dialog", false);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeItem(item);
                                PreferenceUtils.putBoolean("key_show_delete_mySend_dialog", false);
                            }
                        }, 0);
                    }
                }
            }
        });
        item.put(itemKeys[8], true);
        return item;
    }

    /**
     * Local-only removal used by the offline delete; it matches the server-success path but does
     * not refill the page from the store.
     */
    private void removeItem(Map<String, Object> item){
        String msgId = item.get("msg_id").toString();
        app.noticeManager.recall(msgId);
        totalCount--;
        notices.remove(item);
        adapter.notifyDataSetChanged();
        if (totalCount <= pageSize) {
            listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        }
        if (notices.size() <= 0) {
            listView.setPullLoadEnable(false);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the local store with the server's list of the user's sent notices. Offline, it only
     * stops both refresh indicators and, when there are no rows, shows the empty view with
     * load-more ended. Online, it hides the empty view and requests the list; a good response goes
     * to saveServerNotices, and in every case the indicators are stopped.
     */
    private void fetchFromServer() {
        if (!WhistleUtils.isNetworkAvailable(app)) {
            MessageToast.showNetworkUnavailable(getActivity());
            listView.onLoadComplete();
            refreshLayout.setRefreshing(false);
            if (notices.isEmpty()) {
                refreshLayout.setVisibility(View.VISIBLE);
                listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
            }
            return;
        }
        refreshLayout.setVisibility(View.GONE);
        ApiClient.getInstance().getMySendMsgList(
                app.getMyUid(),
                new HttpCallback<DataObject<MySendNoticeList>>() {

                    @Override
                    public void onResponse(HttpResponse2<DataObject<MySendNoticeList>> response) {
                        // A null response or a not-ok envelope leaves the current rows as they are
                        // and only hides the loading view.
                        if (response == null || !response.data.isOk()) {
                            hideLoading();
                        } else {
                            List<MySendNoticeBean> msg_info = ((MySendNoticeList) response.data.getData()).getMsg_info();
                            saveServerNotices(msg_info);
                        }
                        listView.onLoadComplete();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Runs on the work handler. It converts each server record to a NoticeBean, sorts the beans
     * newest first and rewrites the sent notices in the store. It then posts to the main handler,
     * where notices is cleared and the first page is shown, so the adapter's list is only changed
     * on the main thread.
     */
    private void saveServerNotices(final List<MySendNoticeBean> msg_info) {
        app.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Read the cache before deleteAllMySends below wipes it, so each notice can keep
                // its cached content.
                Map<String, NoticeBean> localCacheMap = app.noticeManager.loadNoticeMap();
                final List<NoticeBean> noticeBeanList = new ArrayList<>();
                for (MySendNoticeBean info : msg_info) {
                    //处理接口有url转码
                    String title = info.getTitle();
                    try {
                        // The one-argument URLDecoder.decode uses the platform default charset.
                        // Any exception, such as a malformed percent escape, leaves the title as
                        // received.
                        title = URLDecoder.decode(title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    info.setTitle(title);

                    // Times are treated as seconds; multiplying by 1000L gives the milliseconds
                    // that DateUtils.formatTime and the sort use, so 1,000 becomes 1,000,000.
                    info.setCreate_time(info.getCreate_time() * 1000L);
                    info.setSend_time(info.getSend_time() * 1000L);
                    NoticeBean bean = new NoticeBean();
                    bean.setMsg_id(info.getMsg_id());
                    bean.setSend_time(info.getSend_time());
                    bean.setCreate_time(info.getCreate_time());
                    bean.setIsSendFlag(info.getIsSendFlag());
                    bean.setTitle(info.getTitle());
                    bean.setIsCancel(info.getIsCancel());
                    bean.setMsg_type(info.getMsg_type());
                    bean.setSend_uid(info.getSend_uid());
                    bean.setIs_receipt(info.getIs_receipt());
                    bean.setIs_authoritative(info.getIs_authoritative());
                    bean.setRevoke_info(info.getRevoke_info());

                    // -1 marks missing unread data, which updateStatusText shows as the no-data
                    // text. It stays -1 when the unread list is empty or its first entry is null.
                    int unreadCount = -1;
                    if (!CollectionUtils.isEmpty(info.getUnRead())) {
                        if(info.getUnRead().get(0) != null){
                            unreadCount = info.getUnRead().get(0).getCount();
                        }
                    }
                    MsgReadState readState = new MsgReadState();
                    readState.setUnread_count(unreadCount);
                    readState.setReceipted_count(info.getReceipted_count());
                    readState.setUnreceipt_count(info.getUnreceipt_count());
                    readState.setUpdate_time(System.currentTimeMillis());
                    bean.setReadState(readState);

                    // Receipt options also arrive URL-encoded; if decoding throws, the bean gets
                    // no receipt option JSON.
                    try {
                        String receiptOptJson = URLDecoder.decode(info.getReceipt_opt_json());
                        bean.setReceipt_opt_json(receiptOptJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    noticeBeanList.add(bean);

                    // Content is taken from the cached notice with the same msg_id when there is
                    // one; otherwise the bean keeps whatever content a new NoticeBean has.
                    NoticeBean offlineBean = localCacheMap.get(info.getMsg_id());
                    if (offlineBean != null) {
                        bean.setMsg_content(offlineBean.getMsg_content());
                    }
                }
                // Sorts newest first by taking the signum of rhs minus lhs: with lhs at 2000 and
                // rhs at 5000 it returns 1, so lhs goes after rhs. Using signum means the long
                // difference is never narrowed to an int.
                Collections.sort(noticeBeanList, new Comparator<NoticeBean>() {
                    @Override
                    public int compare(NoticeBean lhs, NoticeBean rhs) {
                        return Long.signum(rhs.getSend_time() - lhs.getSend_time());
                    }
                });

                // The delete and the insert together rewrite all stored sent notices. totalCount
                // becomes the full server count, even though at most pageSize rows are shown.
                app.noticeManager.messageDb.deleteAllMySends();
                app.noticeManager.insertNotices(noticeBeanList);
                totalCount = noticeBeanList.size();
                final List<NoticeBean> messageList = new ArrayList<>();
                // With 100 notices, the first 45 are shown and later pages come from the store
                // through loadNotices.
                if (noticeBeanList.size() > pageSize) {
                    messageList.addAll(noticeBeanList.subList(0, pageSize));
                } else {
                    messageList.addAll(noticeBeanList);
                }

                app.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notices.clear();
                        showNotices(noticeBeanList.size(), messageList);
                    }
                });
            }
        });
    }

    /**
     * Appends a page of rows and sets the list state. With no rows and an empty page, it shows the
     * empty view and turns load-more off. With rows but an empty page, it shows a no-more-notices
     * toast and the footer. Otherwise it appends the page and keeps load-more only when total is
     * at least pageSize: a total of 30 stops it, and a total of 45 resets it.
     */
    private void showNotices(int total, List<NoticeBean> messageList) {
        LogUtils.d("mq", "totalCount :" + total + "  messageList:" + messageList);

        List<Map<String, Object>> newData = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            NoticeBean messageInfo = messageList.get(i);
            Map<String, Object> item = buildItem(messageInfo);
            newData.add(item);
        }
        listView.onLoadComplete();
        if (notices.size() <= 0 && newData.size() <= 0) {
            listView.setPullLoadEnable(false);
            hideLoading();
            refreshLayout.setVisibility(View.VISIBLE);
            listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
            adapter.notifyDataSetChanged();
        } else {
            hideLoading();
            refreshLayout.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            if (notices.size() > 0 && newData.size() <= 0) {
                MessageToast.createWithText("没有更多通知了", 0).show();
                listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                adapter.notifyDataSetChanged();
            } else {
                if (total < pageSize) {
                    listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                } else {
                    listView.resetLoadMore();
                }
                notices.addAll(newData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the next page from the store at offset notices.size(); with 45 rows shown, it asks for
     * the 45 starting at index 45. An empty store with app.needSyncSentNotices set leads to a
     * server fetch instead of the empty state.
     */
    final void loadNotices() {
        app.noticeManager.loadSystemNotices(notices.size(), pageSize, new NoticeManager.NoticeListListener() {
            @Override
            public void onNoticesLoaded(int totalCount, List<NoticeBean> messageList) {
                if (totalCount == 0 && app.needSyncSentNotices) {
                    fetchFromServer();
                } else {
                    MySentNoticeFragment.this.totalCount = totalCount;
                    showNotices(totalCount, messageList);
                    loaded = true;
                }
            }
        });
    }

    View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(context, NoticePublishActivity.class));
        }
    };

    /**
     * Handles three local actions: new send, unread-count change and canceled. The last two find
     * their row by a linear scan of notices on msg_id.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new send is inserted at the top, then the list is sorted newest first by send
            // time. Load-more is reset only once totalCount exceeds pageSize.
            if (intent.getAction().equals("com.prirarix.whistle.send_new_notice")) {
                totalCount++;
                Map<String, Object> map = buildItem((NoticeBean) intent.getSerializableExtra("data"));
                notices.add(0, map);
                Collections.sort(notices, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                        return Long.signum(((NoticeBean) rhs.get("msg")).getSend_time() - ((NoticeBean) lhs.get("msg")).getSend_time());
                    }
                });
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(true);
                refreshLayout.setVisibility(View.GONE);
                if (totalCount <= pageSize) {
                    listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                } else {
                    listView.resetLoadMore();
                }
            } else if (intent.getAction().equals("com.prirarix.notice_unread_people_count_changed")) {
                String msgId = intent.getStringExtra("msg_id");
                // The unreadCount extra defaults to 0. sendFlag defaults to 0, and -1 means the
                // notice's send flag is left unchanged.
                int count = intent.getIntExtra("unreadCount", 0);

                int sendFlag = intent.getIntExtra("sendFlag", 0);
                boolean isReceipt = intent.getBooleanExtra("is_receipt", false);
                boolean isMark = intent.getBooleanExtra("is_mark", false);
                Map<String, Object> item = null;
                for (Map<String, Object> map : notices) {
                    if (((String) map.get("msg_id")).equals(msgId)) {
                        item = map;
                        break;
                    }
                }
                if (item != null) {
                    NoticeBean noticeBean = (NoticeBean) item.get("msg");
                    // For receipt or mark notices the count is the number still to answer, so it
                    // goes to unreceipt_count; for other notices it is the unread count.
                    if (isReceipt || isMark) {
                        noticeBean.getReadState().setUnreceipt_count(count);
                    } else {
                        noticeBean.getReadState().setUnread_count(count);
                    }
                    noticeBean.getReadState().setUpdate_time(System.currentTimeMillis());

                    if (sendFlag != -1) {
                        noticeBean.setIsSendFlag(sendFlag);
                        item.put(itemKeys[4], noticeBean.isScheduleSend());
                    }
                    // A scheduled notice that is not canceled keeps the "-2" marker, as in
                    // buildItem, instead of count text.
                    if (noticeBean.isScheduleSend() && !noticeBean.isCancel()) {
                        item.put(itemKeys[1], "-2");
                    } else {
                        updateStatusText(item, noticeBean);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("com.prirarix.whistle.action_notice_is_canceled")) {
                // The notice is refetched from the server. Only when it now carries revoke info
                // are the store, the row's bean, its status text and its cancel visibility
                // updated. The row's old read state is copied onto the fetched bean so its counts
                // are kept.
                final String msgId = intent.getStringExtra("msg_id");
                Map<String, Object> item = null;
                for (Map<String, Object> map : notices) {
                    if (((String) map.get("msg_id")).equals(msgId)) {
                        item = map;
                        break;
                    }
                }
                final Map<String, Object> finalItem = item;
                // An empty msg_id, or one that matches no shown row, is ignored.
                if (!TextUtils.isEmpty(msgId) && finalItem != null) {
                    ApiClient.getInstance().getMsgInfo(app.getMyUid(), msgId, new HttpCallback<DataObject<GetMessageInfoResult>>() {
                        @Override
                        public void onSuccess(HttpResponse2<DataObject<GetMessageInfoResult>> response) {
                            List<NoticeBean> messageInfos = response.data.getData().getMsg_info();
                            if (messageInfos != null && messageInfos.size() > 0) {
                                NoticeBean bean = messageInfos.get(0);
                                if (!TextUtils.isEmpty(bean.getRevoke_info())) {
                                    app.noticeManager.updateNoticeRevoke(msgId, bean.getRevoke_info());
                                    bean.setReadState(((NoticeBean) finalItem.get("msg")).getReadState());
                                    finalItem.put("msg", bean);
                                    updateStatusText(finalItem, bean);
                                    finalItem.put(itemKeys[5], !bean.isCancel());
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // A failed refetch leaves the row unchanged.
                        @Override
                        public void onFailure(HttpResponse2<DataObject<GetMessageInfoResult>> response) {

                        }
                    });
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateContentView.
        BroadcastUtils.unregister(receiver);
    }

    /**
     * Returns the undone text. When revoke info exists, the revoker's name and the revoke time are
     * appended in 【】 brackets, with revoke_time multiplied by 1000L as seconds.
     */
    private String buildUndoneText(NoticeBean messageInfo) {
        String undone = app.getResources().getString(R.string.core_undone);
        if (!TextUtils.isEmpty(messageInfo.getRevoke_info())) {
            RevokeBean revokeBean = JsonUtils.<RevokeBean>fromJson(messageInfo.getRevoke_info(), RevokeBean.class);
            undone += "【" + revokeBean.getUser_name() + " " + DateUtils.formatTime(revokeBean.getRevoke_time() * 1000L) + "】";
        }
        return undone;
    }

    /**
     * Picks the status text in this order: canceled, then mark, then receipt, then plain read. For
     * each count, -1 gives no_data, a count above zero gives the count text and zero gives the
     * all-done text; a receipt notice with 3 unanswered gets un_receipt_tip formatted with 3, and
     * with 0 it gets all_replied. A null item or bean leaves the row as it is.
     */
    final void updateStatusText(Map<String, Object> item, NoticeBean noticeBean) {
        if (item != null && noticeBean != null) {
            if (noticeBean.isCancel()) {
                item.put(itemKeys[1], buildUndoneText(noticeBean));
            } else {
                if (noticeBean.isMark()) {
                    int unreceiptCount = noticeBean.getReadState().getUnreceipt_count();
                    if (unreceiptCount == -1) {
                        item.put(itemKeys[1], app.getString(R.string.no_data));
                    } else {
                        item.put(itemKeys[1], unreceiptCount > 0 ? app.getString(R.string.un_mark_tip, unreceiptCount) : app.getString(R.string.all_signed));
                    }
                } else if (noticeBean.isReceipt()) {
                    int unreceiptCount = noticeBean.getReadState().getUnreceipt_count();
                    if (unreceiptCount == -1) {
                        item.put(itemKeys[1], app.getString(R.string.no_data));
                    } else {
                        item.put(itemKeys[1], unreceiptCount > 0 ? app.getString(R.string.un_receipt_tip, unreceiptCount) : app.getString(R.string.all_replied));
                    }
                } else {
                    int unreadCount = noticeBean.getReadState().getUnread_count();
                    if (unreadCount == -1) {
                        item.put(itemKeys[1], app.getString(R.string.no_data));
                    } else {
                        item.put(itemKeys[1], unreadCount > 0 ? app.getString(R.string.unread_tip, unreadCount) : app.getString(R.string.all_read));
                    }
                }
            }
        }
    }

    @Override
    public final void onPageShown() {
        super.onPageShown();
        // Rebinding when the page is shown refreshes rows that changed while it was hidden;
        // adapter is null until onCreateContentView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
