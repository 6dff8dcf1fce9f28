/*
 * Loading view listener whose retry re-runs the search for the activity's current keyword, but
 * only when WhistleUtils.checkLogin passes; plain clicks are ignored.
 */
package com.prirarix.whistle.module.search;

import android.view.View;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class SearchActivity$9 implements WhistleLoadingView.ActionListener {
    final SearchActivity activity;

    SearchActivity$9(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final void onRetry() {
        if (WhistleUtils.checkLogin(activity, true)) {
            // keyword holds the text of the latest search call, even one that returned early.
            activity.search(activity.keyword);
        }
    }
}
