/*
 * A one-second countdown that passes each tick and the finish on to a listener. start and cancel
 * control the wrapped CountDownTimer.
 */
package com.prirarix.whistle.common.utils;

import android.os.CountDownTimer;

/**
 * A countdown that ticks once a second and reports to a listener.
 */
public class CountDownHelper {

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final CountDownTimer timer;

    public CountDownHelper(long millisInFuture, final CountDownListener listener) {
        // The second argument is the tick interval in milliseconds. onTick receives the
        // milliseconds still left.
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    /**
     * Calling start again starts over from the full millisInFuture.
     */
    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
