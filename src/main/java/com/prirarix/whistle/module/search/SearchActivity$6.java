/*
 * Key listener on the search box that runs a search for the trimmed text when Enter is pressed.
 */
package com.prirarix.whistle.module.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class SearchActivity$6 implements View.OnKeyListener {
    final SearchActivity activity;

    SearchActivity$6(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // 66 and 0 are KeyEvent.KEYCODE_ENTER and ACTION_DOWN, so the search fires once per press
        // and not again on key up.
        if (i == 66 && keyEvent.getAction() == 0) {
            String trim = activity.searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                // Empty or whitespace-only text shows a toast instead of searching.
                activity.showToast(R.string.search_string_cannot_be_empty);
            } else {
                activity.search(trim);
                WhistleUtils.hideSoftInput((Context) activity);
            }
        }
        // Returning false leaves the key event unconsumed, so the box still gets its normal Enter
        // handling.
        return false;
    }
}
