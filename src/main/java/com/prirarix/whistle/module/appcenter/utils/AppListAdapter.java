/*
 * Multi-type adapter for AppBean rows. The constructor registers one delegate each for app items,
 * list titles, the main-page panel, dividers and category titles, and MultiTypeAdapter chooses
 * among them for each row. It adds no behaviour of its own beyond this registration; the context
 * and list go straight to the base class.
 */
package com.prirarix.whistle.module.appcenter.utils;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;
import com.prirarix.whistle.module.appcenter.view.adapter.AppItemDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.CategoryTitleDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.DividerDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.ListTitleDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.MainPagePanelDelegate;

import java.util.List;

public final class AppListAdapter extends MultiTypeAdapter<AppBean> {
    public AppListAdapter(final Context context, final List<AppBean> list) {
        super(context, list);
        this.addItemViewDelegate(new AppItemDelegate(0));
        this.addItemViewDelegate(new ListTitleDelegate());
        this.addItemViewDelegate(new MainPagePanelDelegate());
        this.addItemViewDelegate(new DividerDelegate());
        this.addItemViewDelegate(new CategoryTitleDelegate());
    }
}
