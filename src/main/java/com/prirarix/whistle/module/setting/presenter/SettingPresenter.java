package com.prirarix.whistle.module.setting.presenter;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.module.setting.view.SettingView;

/**
 * Presenter of the settings screens; the screens keep their own state, so it adds nothing to the
 * swipe-back presenter.
 */
public final class SettingPresenter<T extends SettingView> extends SwipeBackPresenter<T> {
}
