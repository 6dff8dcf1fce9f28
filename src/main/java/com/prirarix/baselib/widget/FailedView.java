/*
 * A vertical, centred column of icon, message and retry button, built in code. Unlike EmptyView,
 * nothing here is ever hidden, so the button shows even before setButtonText gives it a text.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * WhistleLoadingView's error state: icon, message and a retry button (retryView).
 */
public class FailedView extends LinearLayout {

    private final ImageView iconView;
    private final TextView messageView;
    /**
     * The field is public, so callers can reach the button directly; setButtonText and
     * setOnRetryClickListener act on this same button.
     */
    public final Button retryView;

    public FailedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        // The views are added in this order, so the button sits below the message.
        retryView = new Button(context);
        addView(iconView);
        addView(messageView);
        addView(retryView);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtonText(String text) {
        retryView.setText(text);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryView.setOnClickListener(listener);
    }
}
