package com.prirarix.baselib.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: a click within maxTime ms of the last accepted one is
 * ignored, the others go to onContinuousClick.
 */
public abstract class ContinuousClickListener implements View.OnClickListener {

    /**
     * Minimum gap between two accepted clicks, in ms.
     */
    protected int maxTime = 500;

    private long lastClickTime;

    public ContinuousClickListener() {
    }

    public ContinuousClickListener(int maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < maxTime) {
            return;
        }
        lastClickTime = now;
        onContinuousClick(v);
    }

    /** Lets the next click through at once, whenever it comes. */
    public void reset() {
        lastClickTime = 0;
    }

    public abstract void onContinuousClick(View v);
}
