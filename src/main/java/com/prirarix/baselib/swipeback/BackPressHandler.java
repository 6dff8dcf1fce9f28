package com.prirarix.baselib.swipeback;

/**
 * Screen that SwipeBackHelper closes when a swipe back completes.
 */
public interface BackPressHandler {

    void finishOnBack();
}
