package com.prirarix.whistle.module.appcenter.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical layout of an {@link AppListFragment}'s app list.
 */
final class AppLayoutManager extends LinearLayoutManager {
    final AppListFragment fragment;

    AppLayoutManager(AppListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
}
