/*
 * Search screen: a debounced text box drives SearchAppsPresenter, which reports history, app
 * results and notice results back through SearchView; these are merged into one list shown in a
 * four-column grid. The SearchActivity$N listener classes attached in onCreate read and write the
 * package-private fields results, adapter, keyword, lastKeyword, searchEditText and clearButton.
 * search() raises a searching flag that is reset only in refreshList, so one request runs at a
 * time. A broadcast about a cancelled notice or app message reloads notices for the current
 * keyword, and the receiver is unregistered in onDestroy.
 */
package com.prirarix.whistle.module.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.adapter.SearchResultAdapter;
import com.prirarix.whistle.module.search.apps.SearchAppsPresenter;
import com.prirarix.whistle.module.search.model.SearchItem;
import com.prirarix.whistle.module.search.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/core/main/search")
public class SearchActivity extends IphoneTitleBarActivity implements SearchView {

    private final String TAG = SearchActivity.class.getSimpleName();
    AnanEditText searchEditText;
    View clearButton;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place and never replaced,
     * so the adapter keeps seeing the same list.
     */
    List<SearchItem> results = new ArrayList<>();
    /**
     * Keys of resultsByKey; refreshList always puts apps before notices, whichever arrived last.
     */
    private final String appListKey = "key_app_list";
    private final String noticeListKey = "key_notice_list";

    WhistleLoadingView loadingView;
    /**
     * Latest non-empty app and notice lists; an empty or null list removes its key, so refreshList
     * treats that section as absent.
     */
    private Map<String, List<SearchItem>> resultsByKey = new HashMap<>();
    @Override
    public BasePresenter initPresenter() {
        // The casts to SearchAppsPresenter on mPresenter below depend on this being the presenter
        // type.
        return new SearchAppsPresenter<>();
    }
    SearchResultAdapter adapter;
    /**
     * True from an accepted search() until refreshList runs; search calls in between are dropped,
     * though they still overwrite keyword.
     */
    private boolean searching;
    String keyword;//正在搜索 或者搜索中
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_search);

        hideIphoneTitleBar();

        searchEditText = (AnanEditText) findViewById(R.id.item_search_et);
        cancelButton = findViewById(R.id.btn_search_cancel);
        clearButton = findViewById(R.id.item_search_clean_btn);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.act_search_rv_result);
        loadingView = (WhistleLoadingView) findViewById(R.id.fm_search_loading);
        // The adapter wraps results directly, so changes to results appear after
        // notifyDataSetChanged.
        adapter = new SearchResultAdapter(this, results);

        // Four spans per row; SearchActivity$3 gives full-width rows span 4 and apps span 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new SearchActivity$3(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        searchEditText.addTextChangedListener(new SearchActivity$4(this));

        //防抖的一步输入搜索
        searchEditText.setTimeoutListener(new SearchActivity$5(this));

        searchEditText.setOnKeyListener(new SearchActivity$6(this));

        clearButton.setOnClickListener(new SearchActivity$7(this));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView.listener = new SearchActivity$9(this);
        adapter.setOnItemClickListener(new SearchActivity$10(this));
        // Registered for both cancel actions; onDestroy unregisters this same receiver.
        BroadcastUtils.register(cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled", "com.prirarix.whistle.action_app_msg_is_canceled");
        ((SearchAppsPresenter)mPresenter).loadHistory();
        setHideIMEWithoutEt(true);
    }

    /**
     * When a notice or app message is cancelled, only the notice section is reloaded for the
     * current keyword; with no keyword set, nothing happens.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the registered filter, so any other intent is ignored.
            if("com.prirarix.whistle.action_notice_is_canceled".equals(intent.getAction()) || "com.prirarix.whistle.action_app_msg_is_canceled".equals(intent.getAction())){
                if(!TextUtils.isEmpty(keyword) && mPresenter != null) {
                    ((SearchAppsPresenter)mPresenter).loadNotice(keyword);
                }
            }
        }
    };

    String lastKeyword = "";//防止重复搜索
    /**
     * keyword is recorded before the early returns, so retry and the cancel receiver use the
     * newest text. An accepted search sets the loading state, raises searching, loads apps and
     * saves the keyword to history.
     */
    public final void search(String keyword) {
        this.keyword = keyword;
        if(TextUtils.isEmpty(keyword)) return;
        // A request is already running, so this call is dropped rather than queued.
        if(searching){
            return;
        }
        loadingView.setState(1);
        searching = true;
        ((SearchAppsPresenter)mPresenter).loadApps(keyword);
        //保存这个关键字
        ((SearchAppsPresenter)mPresenter).saveInHistory(keyword);
    }

    /**
     * Hides the loading view so an earlier empty or offline state does not cover the history, then
     * asks the presenter to reload history.
     */
    void showHistory() {
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        ((SearchAppsPresenter)mPresenter).loadHistory();
    }

    /**
     * Replaces the list with a history header and one type 4 entry holding query, and leaves the
     * list unchanged for an empty query. For example, query "maps" yields two full-width rows: a
     * type 1 header titled from R.string.search_history and a type 4 row for "maps".
     */
    @Override
    public final void showSuggestions(String query) {
        if(TextUtils.isEmpty(query)) return;
        results.clear();
        results.add(createHeaderItem(getString(R.string.search_history)));

        SearchItem item = new SearchItem(query);
        item.type = 4;
        results.add(item);

        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showResults(List<SearchItem> appList, List<SearchItem> noticeList) {
        resultsByKey.remove(appListKey);
        if(!CollectionUtils.isEmpty(appList)) {
            resultsByKey.put(appListKey, appList);
        }
        resultsByKey.remove(noticeListKey);
        if(!CollectionUtils.isEmpty(noticeList)) {
            resultsByKey.put(noticeListKey, noticeList);
        }
        refreshList();
    }

    @Override
    public final void showNoticeResults(List<SearchItem> noticeList) {
        resultsByKey.remove(noticeListKey);
        if(!CollectionUtils.isEmpty(noticeList)) {
            resultsByKey.put(noticeListKey, noticeList);
        }
        refreshList();
    }

    /**
     * Rebuilds results from resultsByKey: an apps header and the apps, then a spacer, a notice
     * header and the notices. For example, 3 apps and 2 notices give 1 + 3 + 1 + 1 + 2 = 8 rows.
     * With neither section, the loading view shows an offline or empty state instead.
     */
    private void refreshList() {
        results.clear();

        //刷新界面
        List<SearchItem> apps = resultsByKey.get(appListKey);
        List<SearchItem> notices = resultsByKey.get(noticeListKey);
        if(CollectionUtils.isEmpty(apps) && CollectionUtils.isEmpty(notices)) {
            if(!WhistleUtils.isNetworkAvailable((Context) this)) {
                // With no data and no network, the loading view is set to state 4 rather than
                // showing the empty-results text.
                loadingView.setState(4);
            } else {
                LogUtils.debug(TAG, "no data show empty view");
                loadingView.setEmptyTextRes(R.string.search_results_empty);
                loadingView.setEmptyIcon(R.drawable.icon_app_or_file_empty);
                loadingView.setState(0);
            }
            // searching is cleared in both branches, which lets the next search() proceed.
            searching = false;
            adapter.notifyDataSetChanged();
        } else {
            if(!CollectionUtils.isEmpty(apps)) {
                results.add(createHeaderItem(getString(R.string.core_search_app) + "(" + apps.size() + ")"));
                results.addAll(apps);
            }
            if(!CollectionUtils.isEmpty(notices)) {
                // A type 0 spacer row opens the notice section; it is added even when no apps come
                // before it.
                SearchItem emptyItem = new SearchItem();
                emptyItem.type = 0;
                results.add(emptyItem);

                SearchItem headerItem = createHeaderItem(getString(R.string.core_search_notification) + "(" + notices.size() + ")");
                // Only the notice header sets header to true; the apps header keeps the default.
                headerItem.header = true;
                results.add(headerItem);

                results.addAll(notices);
            }
            //set keyword
            for(SearchItem searchItem : results) {
                // Every row, including headers and the spacer, gets the keyword of the latest
                // search() call. This can differ from the request these results answer if a later
                // call was dropped while searching.
                searchItem.keyword = keyword;
            }
            searching = false;
            // When there are results, the loading view is hidden entirely.
            loadingView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a type 1 title row, which the span lookup makes full width.
     */
    private static SearchItem createHeaderItem(String title) {
        SearchItem header = new SearchItem();
        header.type = 1;
        header.title = title;
        return header;
    }

    /**
     * Fills the box, puts the cursor at the end and searches at once; lastKeyword lets
     * SearchActivity$5 skip the debounced timeout for this same text once.
     */
    public final void setKeyword(String keyword) {
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());
        lastKeyword = keyword;
        search(keyword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so cancel broadcasts stop reaching this
        // screen.
        BroadcastUtils.unregister(cancelReceiver);
    }
}
