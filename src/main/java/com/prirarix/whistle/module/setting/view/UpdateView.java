package com.prirarix.whistle.module.setting.view;

import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.whistle.common.entity.UpdateInfo;

/**
 * What {@link com.prirarix.whistle.module.setting.presenter.AboutPresenter} asks of the About
 * screen: show the update state, start an update and react to taps on the logo.
 */
public interface UpdateView extends SwipeBackCallback {
    void setUpdateAvailable(boolean available);

    void openEggshell();

    void showDownloadingToast();

    void startUpdate(UpdateInfo updateInfo);

    void showEasterEggHint(int clickCount);
}
