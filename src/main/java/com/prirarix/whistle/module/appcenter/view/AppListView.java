package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.whistle.common.entity.AppBean;

import java.util.List;

/**
 * The screen of an {@link com.prirarix.whistle.module.appcenter.presenter.AppListPresenter}: shows
 * the app list the presenter built, its messages, and closes once the list is saved.
 */
public interface AppListView extends SwipeBackCallback {
    void showApps(List<AppBean> apps);

    void showMessage(String msg);

    void finish();
}
