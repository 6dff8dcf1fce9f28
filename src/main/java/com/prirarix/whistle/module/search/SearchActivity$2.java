/*
 * Continuous-click handler that clears recent search history: it removes the stored history list
 * from preferences, then empties the activity's results and redraws the adapter so the cleared
 * entries vanish at once.
 */
package com.prirarix.whistle.module.search;

import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.common.history.PreferenceUtils;

public final class SearchActivity$2 extends ContinuousClickListener {
    final SearchActivity activity;

    public SearchActivity$2(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onContinuousClick(View view) {
        PreferenceUtils.remove("key_recent_search_history_list");
        activity.results.clear();
        activity.adapter.notifyDataSetChanged();
    }
}
