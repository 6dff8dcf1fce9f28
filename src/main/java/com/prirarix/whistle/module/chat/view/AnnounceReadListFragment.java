/*
 * Shows one announcement's read-detail people list: loadData pages rows from the server into
 * items, AppListAdapter draws them, and itemBinder sets the widgets the adapter leaves to it. The
 * announce id and read type come from the fragment arguments, so a re-created instance loads the
 * same list. The first load, retry and scroll-to-bottom each append the next page of 15 from
 * offset items.size(). refresh() instead re-fetches from offset 0 and replaces the list only once
 * the response arrives. Each row is a map whose keys are bound by index to view ids, with click
 * listeners for the profile, private chat and phone call.
 */
package com.prirarix.whistle.module.chat.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.app.BaseCommonFragment;
import com.prirarix.whistle.common.entity.AnnounceReadDetails;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.listener.LoginClickListener;
import com.prirarix.whistle.common.listener.PhoneCallClickListener;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.AppListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知阅读详情列表
 */
public final class AnnounceReadListFragment extends BaseCommonFragment {
    /**
     * Sent to the server with each request. The value 2 (the unread list) also selects the
     * "everybody has read" empty text.
     */
    private String announceId;
    /**
     * Restored from the arguments in createContentView, so it is set even when the no-argument
     * constructor was used.
     */
    private int readType;

    private TextView totalCountView;
    /**
     * Server-reported total, compared with items.size() to decide whether more pages remain.
     */
    private int totalCount;

    private FanrRefreshListView listView;
    private AppListAdapter adapter;
    private WhistleLoadingView loadingView;

    /** For the fragment manager, which re-creates the fragment with its arguments. */
    public AnnounceReadListFragment() {
    }

    /**
     * Also stores both values in the arguments, because createContentView reads them from there
     * rather than from the fields.
     */
    public AnnounceReadListFragment(String announceId, int readType) {
        this.announceId = announceId;
        this.readType = readType;
        Bundle args = new Bundle();
        args.putString("announce_id", announceId);
        args.putInt("read_type", readType);
        setArguments(args);
    }

    /**
     * Parallel to itemViewIds: key i is bound to view id i in item_list_read_people. R.id.call
     * serves three keys and R.id.primate_msg two, so itemBinder tells them apart by the value
     * type.
     */
    private String[] itemKeys = {"head", "name", "item_click",
        "private_msg_click", "call_click", 
        "call_enable", "private_msg_visible", "call_visible", "sms_failed"
    };
    private int[] itemViewIds = {R.id.head, R.id.name, R.id.container, 
        R.id. primate_msg, R.id.call, 
        R.id.call, R.id. primate_msg, R.id.call, R.id.icon_sms_failed
    };
    /**
     * Shared by the adapter and loadData; its size is the offset of the next page.
     */
    protected List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        announceId = getArguments().getString("announce_id");
        readType = getArguments().getInt("read_type");
        View view = inflater.inflate(R.layout.fragment_announce_read_list, null);
        totalCountView = (TextView) view.findViewById(R.id.total_count);

        Map<Integer, String[]> viewKeys = new HashMap<Integer, String[]>();
        viewKeys.put(R.layout.item_list_read_people, itemKeys);

        Map<Integer, int[]> viewIds = new HashMap<Integer, int[]>();
        viewIds.put(R.layout.item_list_read_people, itemViewIds);

        adapter = new AppListAdapter(context,
            items, new int[] { R.layout.item_list_read_people },
            viewKeys, viewIds,
            DensityUtils.dp2px(context, 40.0F), DensityUtils.dp2px(context, 20.0F));
        // Returns true only for the cases it handles here and false for every other view and value
        // pair.
        adapter.itemBinder = new AppListAdapter.ItemBinder() {
            @Override
            public boolean bind(View view, Object data, Object itemData) {
                boolean isHandled = false;
                // The head key holds the whole UserBean, which the head view shows.
                if (view.getId() == R.id.head) {
                    ((CustomHeadView) view).setUser((UserBean) data);
                    isHandled = true;
                } else if (view.getId() == R.id.call && data instanceof UserBean) {
                    UserBean item = (UserBean) data;
                    if (TextUtils.isEmpty(item.getCelphone()) 
                        && TextUtils.isEmpty(item.getLandline())) {
                        view.setEnabled(false);
                    } else {
                        view.setEnabled(true);
                    }
                    isHandled = true;
                } else if (view.getId() == R.id.primate_msg && data instanceof Boolean) {
                    view.setVisibility(((Boolean) data).booleanValue() ? View.VISIBLE : View.GONE);
                    isHandled = true;
                } else if (view.getId() == R.id.call && data instanceof Boolean) {
                    view.setVisibility(((Boolean) data).booleanValue() ? View.VISIBLE : View.GONE);
                    isHandled = true;
                }

                return isHandled;
            }
        };
        loadingView = (WhistleLoadingView) view.findViewById(R.id.loading_view);
        // A read type of 2 selects the "everybody has read" text; any other value selects the
        // "nobody has read" text.
        loadingView.setEmptyTextRes(readType == 2 ? R.string.core_announce_all_body_read 
                : R.string.core_announce_no_body_read);
        listView = (FanrRefreshListView) view.findViewById(R.id.lv);
        listView.setAdapter(adapter);
        // Retry appends from items.size(), so a failed first load retries from offset 0.
        loadingView.listener = new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                loadData(false);
            }

            @Override
            public void onClick(View view) {
            }
        };
        listView.setScrollListener(new FanrRefreshListView.ListScrollListener() {

            @Override
            public void onLoadMore() {
                loadData(false);
            }

        });

        // items is empty here, so the first request starts at offset 0.
        loadData(false);
        return view;
    }

    private void loadData(final boolean isRefresh) {
        final int LIMIT = 15;
        // Without a network the load indicator is ended so the list can request again later.
        if (!WhistleUtils.checkNetworkAvailable(context, loadingView)) {
            listView.onLoadComplete();
            return;
        }

        int offset = isRefresh ? 0 : items.size();
        // A refresh re-fetches everything already shown in one request: with 40 rows loaded it
        // asks offset 0 and limit 40, and with 10 rows offset 0 and limit 15. Paging always asks
        // for 15.
        int limit = isRefresh ? (items.size() >= LIMIT ? items.size() : LIMIT) : LIMIT;

        ApiClient.getInstance().getAnnounceReadDetails(announceId, readType,
            offset, limit,
            new HttpCallback(loadingView) {
                @Override
                public void onSuccess(HttpResponse2 http) {
                    super.onSuccess(http);
                    AnnounceReadDetails data = (AnnounceReadDetails) ((DataObject) http.data).getData();
                    totalCount = data.getCount();
                    totalCountView.setText(AnnounceReadListFragment.this.context.getString(R.string.total_count, 
                            Math.max(0, totalCount)));

                    // Clearing only after success keeps the old rows on screen when a refresh
                    // fails.
                    if (isRefresh) {
                        items.clear();
                    }

                    // After a refresh has cleared items, the notify makes the emptied list
                    // disappear before returning.
                    if (totalCount == 0) {
                    	loadingView.setState(0);
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    List<UserBean> list = data.getUserList();
                    for (UserBean item : list) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put(itemKeys[0], item);
                        map.put(itemKeys[1], item.getName());

                        String callStr = item.getCelphone();

                        if (!TextUtils.isEmpty(item.getLandline())) {
                            if (!TextUtils.isEmpty(callStr)) {
                                callStr += "    ";
                            }
                            callStr += item.getLandline();
                        }

                        TextUtils.isEmpty(callStr);

                        map.put(itemKeys[2], new ItemClickListener(item));
                        map.put(itemKeys[3], new PrivateMsgClickListener(item));
                        map.put(itemKeys[4], new PhoneCallClickListener(item, AnnounceReadListFragment.this.activity));
                        map.put(itemKeys[5], item);

                        // Marks the signed-in user's own row, which never shows the chat or call
                        // buttons.
                        boolean isSendUser = WhistleApplication.getInstance().getMyUid().equals(item.getUser_id());
                        // 本人不显示私聊
                        map.put(itemKeys[6], (WhistleUtils.isChatOpen() && !isSendUser));
                        boolean canPhone = !TextUtils.isEmpty(item.getCelphone()) 
                            || !TextUtils.isEmpty(item.getLandline());
                        // Visible only for other people who have at least one phone number.
                        map.put(itemKeys[7], (!isSendUser && canPhone));
                        map.put(itemKeys[8], "2".equals(item.getSms_send_flag()));

                        items.add(map);
                    }

                    // The adapter is notified only when the page added rows.
                    if (list.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }

                    // Example: with a total of 20, the first page leaves 15 rows, so loading stays
                    // enabled. The second page brings 20, and the no-more footer is shown.
                    if (items.size() < totalCount) {
                        listView.onLoadComplete();
                    } else {
                        listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                    }
                }
            });
    }

    /**
     * Opens a profile: by jid when there is one, otherwise by user id, and with the owner's own
     * profile screen for the signed-in user.
     */
    private class ItemClickListener implements View.OnClickListener {

        private UserBean item;

        ItemClickListener(UserBean item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // A null loading view is passed because this check runs outside the list's loading
            // state.
            if (!WhistleUtils.checkNetworkAvailable(getActivity(), null)) {
                return;
            }

            if (TextUtils.isEmpty(item.getJid())) {
                if (item.getUser_id().equals(WhistleApplication.getInstance().getMyUid())) {
                    new OwnerProfileGetter(getActivity()).start(false);
                } else {
                    new ProfileGetter(getActivity(), item.getName(), item.getUser_id()).start(false);
                }
            } else {
                new ProfileGetter(getActivity(), item.getName(), item.getJid()).start(false);
            }
        }
    }

    private class PrivateMsgClickListener extends LoginClickListener {

        private UserBean friend;

        PrivateMsgClickListener(UserBean friend) {
            this.friend = friend;
        }

        @Override
        public void onLoginReady() {
            String jid = friend.getJid();
            if (TextUtils.isEmpty(jid)) {
                // Without a jid one is built from the user id, for example user id 42 and suffix s
                // give "42_s".
                jid = friend.getUser_id() + "_" + AnnounceReadListFragment.this.app.getJidSuffix();
            }
            WhistleUtils.startChat(AnnounceReadListFragment.this.context, jid,
                    friend.getName(), friend.getSex());
        }
    }

    /**
     * Reloads from offset 0, covering at least as many rows as are shown now.
     */
    public void refresh() {
        loadData(true);
    }
}
