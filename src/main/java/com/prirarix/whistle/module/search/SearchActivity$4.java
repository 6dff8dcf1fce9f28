/*
 * Text watcher on the search box that only toggles the clear button: visible while the box holds
 * any text, invisible when it is empty; the before and after callbacks do nothing.
 */
package com.prirarix.whistle.module.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchActivity$4 implements TextWatcher {
    final SearchActivity activity;

    SearchActivity$4(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Invisible keeps the button's space, so the
        // box does not shift as text appears.
        activity.clearButton.setVisibility(charSequence.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }
}
