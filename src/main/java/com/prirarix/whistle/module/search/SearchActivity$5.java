/*
 * Debounce callback from AnanEditText: once typing pauses, the trimmed text restores history when
 * empty, is skipped once when it matches lastKeyword, and otherwise starts a search.
 */
package com.prirarix.whistle.module.search;

import android.text.TextUtils;

import com.prirarix.baselib.widget.AnanEditText;

final class SearchActivity$5 implements AnanEditText.TimeoutListener {
    final SearchActivity activity;

    SearchActivity$5(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onTimeout(String str) {
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
            activity.showHistory();
        } else if (activity.lastKeyword.equals(str)) {
            // setKeyword has already searched this text and set lastKeyword, so a matching timeout
            // is skipped once; clearing it lets the same word typed later search again.
            activity.lastKeyword = "";
        } else {
            activity.search(str);
        }
    }
}
