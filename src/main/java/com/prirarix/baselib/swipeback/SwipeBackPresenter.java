package com.prirarix.baselib.swipeback;

import com.prirarix.baselib.view.BasePresenter;

/**
 * Presenter of a swipe-back screen.
 */
public class SwipeBackPresenter<V extends SwipeBackCallback> extends BasePresenter<V> {
}
