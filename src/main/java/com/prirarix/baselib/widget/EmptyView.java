/*
 * A vertical, centred column of icon, title and button, built in code. The EmptyStateView setters
 * each change one part. Both text setters end in setButtonText, which also makes the button
 * visible, so the button appears only once it has a text and stays until reset hides it again.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;

/**
 * WhistleLoadingView's empty state: icon, title and an optional button (shown once it has a text).
 * reset() goes back to no icon, the default title and no button.
 */
public class EmptyView extends LinearLayout implements EmptyStateView {

    private final ImageView iconView;
    private final TextView titleView;
    private final Button button;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        button = new Button(context);
        addView(iconView);
        addView(titleView);
        addView(button);
        // Calling reset here means a new view starts in exactly the state reset leaves, with the
        // button hidden.
        reset();
    }

    @Override
    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    public void setTitleRes(int titleRes) {
        titleView.setText(titleRes);
    }

    @Override
    public void setButtonText(String text) {
        button.setText(text);
        // Setting a text is what shows the button; setting only a click listener leaves it hidden.
        button.setVisibility(VISIBLE);
    }

    @Override
    public void setButtonTextRes(int textRes) {
        // This goes through setButtonText so that the button is made visible the same way.
        setButtonText(getContext().getString(textRes));
    }

    @Override
    public void reset() {
        iconView.setImageDrawable(null);
        titleView.setText(R.string.base_empty_default);
        button.setVisibility(GONE);
    }
}
