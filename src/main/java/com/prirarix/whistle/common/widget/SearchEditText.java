/*
 * Builds a horizontal row in code: an edit field and a hidden cancel label. The field's
 * focusability doubles as the mode flag: unfocusable means it acts as a button, focusable means
 * typing is allowed. setSearchMode changes focusability, cancel visibility and the soft keyboard
 * together, then calls the matching listener.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;

/**
 * A search box that first acts as a button: a tap turns on search mode (the text can be typed and
 * a cancel button shows) and tells onFakeButtonClickListener; cancel, or setSearchMode(false),
 * clears the text, leaves search mode and tells onSearchCancelListener.
 */
public class SearchEditText extends LinearLayout {
    public EditText editText;
    public View.OnClickListener onFakeButtonClickListener;
    public View.OnClickListener onSearchCancelListener;
    private final TextView cancelView;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setHint(R.string.search);
        editText.setSingleLine(true);
        // Starting unfocusable keeps taps from placing a cursor or raising the keyboard, so they
        // only reach the click listener.
        editText.setFocusable(false);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only in button mode, so taps while typing neither re-enter search mode nor
                // call the listener again.
                if (!editText.isFocusable()) {
                    setSearchMode(true);
                }
            }
        });
        // Width 0 with weight 1 gives the field all the width the cancel label leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cancelView = new TextView(context);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(30, 0, 30, 0);
        cancelView.setVisibility(GONE);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchMode(false);
            }
        });
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSearchMode(boolean searchMode) {
        editText.setFocusable(searchMode);
        // Touch-mode focusability is set as well so that a touch can focus the field while typing
        // is allowed.
        editText.setFocusableInTouchMode(searchMode);
        cancelView.setVisibility(searchMode ? VISIBLE : GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchMode) {
            // Focus comes before showSoftInput, since the keyboard is shown for the focused field.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
            if (onFakeButtonClickListener != null) {
                onFakeButtonClickListener.onClick(this);
            }
        } else {
            // The text is cleared before the cancel listener runs, so it sees an empty field.
            // Calling this while already out of search mode still calls that listener.
            editText.setText("");
            editText.clearFocus();
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (onSearchCancelListener != null) {
                onSearchCancelListener.onClick(this);
            }
        }
    }
}
