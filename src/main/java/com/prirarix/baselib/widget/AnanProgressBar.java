/*
 * A horizontal, centred footer row that holds a spinner and a text. Its padding is computed from
 * the screen density. Callers toggle the spinner, set the text by resource and set the background
 * colour.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list footer: a small spinner beside a text such as "pull up for more" or "no more".
 */
public class AnanProgressBar extends LinearLayout {
    private final ProgressBar progress;
    private final TextView text;

    public AnanProgressBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels (for example 24 px at density 2.0). Half of it is reused as the gap
        // between the spinner and the text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progress = new ProgressBar(context);
        // The spinner is a fixed 16 dp square, scaled by the same density.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size));
        text = new TextView(context);
        text.setPadding(padding / 2, 0, 0, 0);
        addView(text);
    }

    public void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextRes(int resId) {
        text.setText(resId);
    }

    public void setBgColorRes(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }
}
