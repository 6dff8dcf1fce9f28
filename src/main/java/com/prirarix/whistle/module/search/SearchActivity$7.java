/*
 * Clear button handler that empties the search box and shows the search history again in place of
 * any results.
 */
package com.prirarix.whistle.module.search;

import android.view.View;

final class SearchActivity$7 implements View.OnClickListener {
    final SearchActivity activity;

    SearchActivity$7(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.searchEditText.setText("");
        activity.showHistory();
    }
}
