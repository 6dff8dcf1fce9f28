/*
 * Shows the user's added cards, followed by the cards they can still add, and lets each card be
 * added, removed or previewed. loadCards fetches the added list and then, chained after it, the
 * unadded list. These fill addedCards and unaddedCards, and refreshLists rebuilds the adapter's
 * row maps from those two lists. Add and remove clicks call the server, move the card between the
 * lists and rebuild the rows. The fragment drives its CardManageActivity's loading view and sort
 * button, reloads on two broadcasts, and sends one broadcast on destroy if anything changed.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseCommonFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.UncollectCardRequest;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.CardPopupUtils;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardManageFragment extends BaseCommonFragment {
    /**
     * TYPE_CARD and TYPE_MORE index itemLayouts and are stored as each row's "itemType" value.
     */
    private final int TYPE_CARD = 0;
    private final int TYPE_MORE = 1;
    private final String CARD_ID_KEY = "card_id";

    private CardManageActivity parentActivity;
    private FanrRefreshListView listView;
    private View headEmptyView;
    private List<Map<String, Object>> dataList = null;
    /**
     * Package-visible so CardManageActivity can pass it to the sort screen; every card in it is
     * flagged as added.
     */
    List<AppBean> addedCards = new ArrayList<AppBean>();
    private List<AppBean> unaddedCards = new ArrayList<AppBean>();
    private AppListAdapter adapter = null;
    /**
     * Sort value for the next card to be added: one below the last added card's sort. Example:
     * added sorts 30003, 30002, 30001 give 30000; adding a card assigns it 30000 and moves this to
     * 29999.
     */
    int nextSort = 0;

    private int[] itemLayouts = new int[]{R.layout.item_card_manage, R.layout.item_card_manage_more};
    /**
     * itemKeys and itemViewIds pair by index, so "btn_card_add" and "card_add_status" both target
     * the add button: one carries its click listener, the other its added flag. Reordering either
     * array would bind values to the wrong views.
     */
    private String[] itemKeys = new String[]{"IMAGE_HEAD_PATH", "card_name", "btn_card_add", "card_add_status", "item_click", "item_divider"};
    private int[] itemViewIds = new int[]{R.id.card_icon, R.id.card_name, R.id.btn_card_add, R.id.btn_card_add, R.id.container, R.id.v_item_divider};

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_card_manage_layout, null);
        listView = (FanrRefreshListView) contentView.findViewById(R.id.service_lv);
        //add headerview
        View headerView = LayoutInflater.from(activity).inflate(R.layout.head_vew_card_manage, null);
        // The header's empty view is shown by refreshLists when no card is added.
        headEmptyView = headerView.findViewById(R.id.head_empty_view);
        listView.addHeaderView(headerView);

        Map<Integer, String[]> itemKeysMap = new HashMap<Integer, String[]>();
        Map<Integer, int[]> itemViewIdsMap = new HashMap<Integer, int[]>();
        itemKeysMap.put(itemLayouts[TYPE_CARD], itemKeys);
        // The "more" row type gets no keys or view ids, so nothing in it is bound from row data.
        itemKeysMap.put(itemLayouts[TYPE_MORE], new String[]{});

        itemViewIdsMap.put(itemLayouts[TYPE_CARD], itemViewIds);
        itemViewIdsMap.put(itemLayouts[TYPE_MORE], new int[]{});
        dataList = new ArrayList<Map<String, Object>>();


        adapter = new AppListAdapter(activity, dataList, itemLayouts, itemKeysMap, itemViewIdsMap, ImageLoaderUtils.defaultOptions);
        adapter.itemBinder = new AppListAdapter.ItemBinder() {
            @Override
            public boolean bind(View view, Object data, Object textRepresentation) {
                // The icon is loaded from its url, the add button shows the add state, and a true
                // divider value hides the divider.
                if (view.getId() == R.id.card_icon) {
                    ImageLoaderUtils.displayImage((ImageView) view, (String) data);
                } else if (view.getId() == R.id.btn_card_add && data instanceof Boolean) {
                    view.setSelected((Boolean) data);
                    ((TextView) view).setText((Boolean) data ? R.string.card_manage_remove : R.string.card_manage_add);
                } else if (view.getId() == R.id.v_item_divider) {
                    view.setVisibility((Boolean) data ? View.GONE : View.VISIBLE);
                } else {
                    return false;
                }
                return true;
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rootView, int position, long id) {
                setChildScrollable(true);
            }
        });
        listView.setAdapter(adapter);
        // The first load passes false, so no toast appears if the network is down when the view is
        // created.
        loadCards(false);
        return contentView;
    }

    @SuppressLint("CheckResult")
    public final void loadCards(final boolean showToast) {
        // With no network, the loading view goes to state 2 and no request is made; the toast
        // shows only when showToast is set, as on a retry.
        if (!WhistleUtils.checkNetwork(activity, false)) {
            parentActivity.setLoadingViewState(2);
            if (showToast) {
                MessageToast.showResId(activity, R.string.network_Unavailable);
            }
            return;
        }
        parentActivity.dismissLoadingView();
        parentActivity.setLoadingViewState(1);

        // The added list is handled first, then flatMap starts UncollectCardRequest whatever the
        // first result was, and the subscriber sees only that second result. If the first call is
        // not ok, addedCards keeps its previous contents.
        ApiWrapper.getCardList(false)
                .flatMap(new Function() {

                    @Override
                    public Object apply(
                            Object o)
                            throws Exception {
                        DataObject result = (DataObject) o;
                        if (result.isOk()) {
                            CardListResultBean data = (CardListResultBean) result
                                    .getData();
                            List<AppBean> list_data = data
                                    .getList_data();
                            // An empty list clears addedCards and leaves nextSort at its old
                            // value.
                            if (!CollectionUtils.isEmpty(list_data)) {
                                addedCards.clear();
                                for (AppBean appBean :
                                        list_data) {
                                    appBean.setIsAddCard(true);
                                    addedCards.add(appBean);
                                }
                                // nextSort is derived from the last card in the returned order.
                                nextSort = addedCards.get(addedCards.size() - 1).getSort() - 1;
                            } else {
                                addedCards.clear();
                            }
                        }
                        return Observable.create(new UncollectCardRequest());
                    }
                })
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        DataObject result = (DataObject) o;
                        if (result.isOk()) {
                            CardListResultBean data = (CardListResultBean) result.getData();
                            List<AppBean> list = data.getList_data();
                            unaddedCards.clear();
                            unaddedCards.addAll(list);
                            // Both lists are filled before this rebuild, because flatMap ran the
                            // added-list step first.
                            refreshLists();
                            parentActivity.dismissLoadingView();
                        } else {
                            // HTTP_CLIENT_TIMEOUT is 408; that status gives loading state 5, and
                            // any other failure shows the server message in a toast.
                            if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == result.getStatus()) {
                                parentActivity.setLoadingViewState(5);
                            } else {
                                MessageToast.showText(result.getMsg());
                                parentActivity.dismissLoadingView();
                            }

                        }
                    }
                });
    }

    /**
     * Rebuilds dataList in display order: the added cards, one "more" row if any cards remain
     * unadded, then the unadded cards. The last card of each group gets a true divider flag, which
     * hides its divider. Example: one added and two unadded cards give four rows: added (divider
     * hidden), more, unadded (shown), unadded (hidden), and the sort button stays disabled.
     */
    private void refreshLists() {
        // When both lists are empty, the existing rows are left untouched and the sort button is
        // hidden.
        if (CollectionUtils.isEmpty(addedCards) && CollectionUtils.isEmpty(unaddedCards)) {
            parentActivity.setRightViewVisible(false);
            setLoadingState(0);
        } else {
            parentActivity.setRightViewVisible(true);
            hideLoading();
            dataList.clear();
            if (!CollectionUtils.isEmpty(addedCards)) {
                for (int it = 0; it < addedCards.size(); it++) {
                    AppBean app = addedCards.get(it);
                    if (it == addedCards.size() - 1) {
                        dataList.add(buildItem(app, true));
                    } else {
                        dataList.add(buildItem(app, false));
                    }
                }
            }
            // Sorting needs at least two added cards.
            parentActivity.setRightViewEnable(addedCards.size() > 1);
            if (!CollectionUtils.isEmpty(unaddedCards)) {
                Map<String, Object> headItem = new HashMap<String, Object>();
                headItem.put("itemType", TYPE_MORE);
                dataList.add(headItem);
            }
            if (!CollectionUtils.isEmpty(unaddedCards)) {
                for (int i = 0; i < unaddedCards.size(); i++) {
                    AppBean app = unaddedCards.get(i);
                    if (i == unaddedCards.size() - 1) {
                        dataList.add(buildItem(app, true));
                    } else {
                        dataList.add(buildItem(app, false));
                    }
                }
            }
            if (CollectionUtils.isEmpty(addedCards)) {
                headEmptyView.setVisibility(View.VISIBLE);
            } else {
                headEmptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one card row map keyed by itemKeys, plus its row type and app id. The add button's
     * listener reads app.isAddCard() at click time, so the same row removes a card that is added
     * and adds one that is not.
     */
    private Map<String, Object> buildItem(final AppBean app, boolean isDividerGone) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(itemKeys[0], app.getIcon());
        item.put(itemKeys[1], app.getApp_name());
        item.put(itemKeys[2], new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View view) {
                if (WhistleUtils.checkNetwork(activity, true)) {
                    setLoadingState(1);
                    if (app.isAddCard()) {
                        // On a successful removal, the card moves from addedCards to unaddedCards,
                        // is flagged unadded, and the rows are rebuilt; needsRefresh records the
                        // change for onDestroy.
                        ApiClient.getInstance().delCard(app.getApp_id(), new HttpCallback(loadingView) {
                            @Override
                            public void onSuccess(HttpResponse2 result) {
                                // The card is found by app id rather than by reference, so a card
                                // that is no longer in the list is skipped and nothing moves.
                                AppBean tmp = findByAppId(addedCards, app);
                                if (tmp != null) {
                                    addedCards.remove(tmp);
                                    app.setIsAddCard(false);
                                    unaddedCards.add(app);
                                    refreshLists();
                                    needsRefresh = true;
                                }
                                super.onSuccess(result);
                            }

                            @Override
                            public void onFailure(HttpResponse2 result) {
                                hideLoading();
                                // Status 60082 opens a permission dialog for the app instead of
                                // the default failure handling; the dialog's listener drops the
                                // card from addedCards only, without adding it to unaddedCards.
                                if (((DataObject) result.data).getStatus() == 60082) {
                                    final AppBean tmp = findByAppId(addedCards, app);
                                    if (tmp != null) {
                                        AppDialogUtils.showAppPermissionDialog(parentActivity, app.getApp_id(), new ContinuousClickListener() {
                                            @Override
                                            public void onContinuousClick(View v) {
                                                addedCards.remove(tmp);
                                                refreshLists();
                                                needsRefresh = true;
                                            }
                                        });
                                    }
                                } else {
                                    super.onFailure(result);
                                }
                            }
                        });
                        StatisticsUtils.onEvent(parentActivity, "078", StatisticsUtils.buildParams(app.getApp_name()));
                    } else {
                        // nextSort is sent as the new card's sort; on success the card joins the
                        // end of addedCards with that sort.
                        ApiClient.getInstance().addCard(app.getApp_id(), nextSort, new HttpCallback(loadingView) {

                            @Override
                            public void onSuccess(HttpResponse2 result) {
                                AppBean tmp = findByAppId(unaddedCards, app);
                                if (tmp != null) {
                                    unaddedCards.remove(tmp);
                                    app.setIsAddCard(true);
                                    app.setSort(nextSort);
                                    addedCards.add(app);
                                    refreshLists();
                                    needsRefresh = true;
                                    // Recomputed after the append, so the next add gets a value
                                    // one lower.
                                    nextSort = addedCards.get(addedCards.size() - 1).getSort() - 1;
                                }
                                super.onSuccess(result);
                            }

                            @Override
                            public void onFailure(HttpResponse2 result) {
                                hideLoading();
                                // Same 60082 handling as for removal, except that the dialog's
                                // listener drops the card from unaddedCards.
                                if (((DataObject) result.data).getStatus() == 60082) {
                                    final AppBean tmp = findByAppId(unaddedCards, app);
                                    if (tmp != null) {
                                        AppDialogUtils.showAppPermissionDialog(parentActivity, tmp.getApp_id(), new ContinuousClickListener() {
                                            @Override
                                            public void onContinuousClick(View v) {
                                                unaddedCards.remove(tmp);
                                                refreshLists();
                                                needsRefresh = true;
                                            }
                                        });
                                    }
                                } else {
                                    super.onFailure(result);
                                }
                            }
                        });
                        StatisticsUtils.onEvent(parentActivity, "077", StatisticsUtils.buildParams(app.getApp_name()));
                    }
                }
            }

        });
        // The binder uses this flag for the button's selected state and its add or remove text.
        item.put(itemKeys[3], app.isAddCard());
        item.put(itemKeys[4], new ContinuousClickListener(500) {

            @Override
            public void onContinuousClick(View view) {
                // nextSort is read when the row is clicked, not when it is built, so the preview
                // gets the current value.
                CardPopupUtils.showCardPreview(activity, app, nextSort);
                StatisticsUtils.onEvent(parentActivity, "080", StatisticsUtils.buildParams(app.getApp_name()));
            }
        });
        item.put(itemKeys[5], isDividerGone);
        item.put("itemType", TYPE_CARD);
        item.put(CARD_ID_KEY, app.getApp_id());
        return item;
    }

    // returns the last app in the list with the target's app id, or null
    private static AppBean findByAppId(List<AppBean> apps, AppBean target) {
        AppBean out = null;
        for (AppBean app : apps) {
            // equals is called on the target's id, so that id must not be null.
            if (target.getApp_id().equals(app.getApp_id())) {
                out = app;
            }
        }
        return out;
    }

    /** Lets the card list scroll, or stops it while the search panel lies over it. */
    public final void setChildScrollable(boolean scrollable) {
        listView.setEnabled(scrollable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host is a CardManageActivity; loadCards and refreshLists rely
        // on this field.
        parentActivity = (CardManageActivity) activity;
        // Registered here and unregistered in onDestroy.
        BroadcastUtils.register(cardReceiver, "com.prirarix.whistle.action_card_add_state_changed",
                "com.prirarix.whistle.action_receive_card_sort_edit");
    }

    BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload the lists without a toast and mark needsRefresh;
            // CardSortActivity sends the sort action after a successful save.
            if (intent.getAction().equals("com.prirarix.whistle.action_card_add_state_changed")) {
                loadCards(false);
                needsRefresh = true;
            }
            if (intent.getAction().equals("com.prirarix.whistle.action_receive_card_sort_edit")) {
                loadCards(false);
                needsRefresh = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        // The change is announced once, when the screen goes away, rather than after every add or
        // remove.
        if (needsRefresh) {
            BroadcastUtils.send("com.prirarix.whistle.action_card_add_state_changed_4_main");
        }
        super.onDestroy();
        BroadcastUtils.unregister(cardReceiver);
    }

    /**
     * Set by each successful add or remove, each dialog removal and each received broadcast; read
     * only in onDestroy.
     */
    private boolean needsRefresh;
}
