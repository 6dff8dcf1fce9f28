package com.prirarix.baselib.swipeback;

import com.prirarix.baselib.view.BaseView;

/**
 * View side of a screen that closes by swiping back.
 */
public interface SwipeBackCallback extends BaseView {

    void finishOnBack();
}
