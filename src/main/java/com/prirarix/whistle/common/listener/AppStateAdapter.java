package com.prirarix.whistle.common.listener;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.manager.NativeAppManager;

/**
 * An app status listener for screens that only need to know that something changed: every
 * collect, uncollect or follow change ends in {@link #onChanged()}.
 */
public abstract class AppStateAdapter implements NativeAppManager.AppStatusListener {
    public abstract void onChanged();

    @Override
    public void onFollowChanged(AppBean appbean, boolean isFollow) {
        onChanged();
    }

    @Override
    public void onCollectChanged(String appId, boolean isCollect) {
        onChanged();
    }

    @Override
    public void onUncollectChanged(String appId, boolean isCollect) {
        onChanged();
    }
}
