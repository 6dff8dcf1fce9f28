package com.prirarix.whistle.module.search.view;

import com.prirarix.baselib.view.BaseView;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.util.List;

/**
 * The search screen as its presenter sees it: the stored history, and the app and notice results.
 */
public interface SearchView extends BaseView {
    /** Shows the history row; query is the JSON list of past keywords. */
    void showSuggestions(String query);

    void showResults(List<SearchItem> appList, List<SearchItem> noticeList);

    void showNoticeResults(List<SearchItem> noticeList);
}
