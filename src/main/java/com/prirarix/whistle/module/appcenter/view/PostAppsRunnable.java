package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;

/**
 * Caches one loaded page through the main handler after LoadMoreCallback returns. It holds only
 * that page, not the whole list.
 */
final class PostAppsRunnable implements Runnable {
    /**
     * The Apps.
     */
    final List apps;
    /**
     * The Callback.
     */
    final LoadMoreCallback callback;

    /**
     * Instantiates a new Post apps runnable.
     *
     * @param callback the callback
     * @param apps     the apps
     */
    PostAppsRunnable(LoadMoreCallback callback, List apps) {
        this.callback = callback;
        this.apps = apps;
    }

    @Override
    public final void run() {
        for (Object app : apps) {
            WhistleUtils.saveApp((AppBean) app);
        }
    }
}
