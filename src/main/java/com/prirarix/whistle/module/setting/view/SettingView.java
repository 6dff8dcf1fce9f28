package com.prirarix.whistle.module.setting.view;

import com.prirarix.baselib.swipeback.SwipeBackCallback;

/**
 * View side of the settings screens that work with a
 * {@link com.prirarix.whistle.module.setting.presenter.SettingPresenter}.
 */
public interface SettingView extends SwipeBackCallback {
}
