package com.prirarix.whistle.module.appcenter.utils;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter;
import com.prirarix.whistle.module.appcenter.view.adapter.AppItemDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.CategoryTitleDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.DividerDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.ListTitleDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The manage list of MyAppManageActivity, as MyAppMangeHelper.buildManageAppList lays it out: the
 * home-page apps up to the "first" placeholder, the other collected apps up to the "second"
 * placeholder, then the categories. Apps show with an add or remove icon.
 */
public final class AppManageAdapter extends MultiTypeAdapter<AppBean> {
    public AppManageAdapter(Context context, List<AppBean> list) {
        super(context, list);
        addItemViewDelegate(new AppItemDelegate(1));
        addItemViewDelegate(new ListTitleDelegate());
        addItemViewDelegate(new DividerDelegate());
        addItemViewDelegate(new CategoryTitleDelegate());
    }

    public List<AppBean> getAppList() {
        return data;
    }

    public void setAppList(List<AppBean> appList) {
        data = appList;
    }

    public int getMainAppCount() {
        return getMainApps().size();
    }

    /** The apps shown on the home page, in their current order. */
    public List<AppBean> getMainApps() {
        return appsBetween(null, "first");
    }

    /** The collected apps that are not on the home page, in their current order. */
    public List<AppBean> getCollectionApps() {
        return appsBetween("first", "second");
    }

    private List<AppBean> appsBetween(String from, String to) {
        List<AppBean> apps = new ArrayList<>();
        boolean inside = from == null;
        for (AppBean bean : data) {
            if (bean.getItemType() == 5 && to.equals(bean.getDescribe())) {
                break;
            } else if (bean.getItemType() == 5 && bean.getDescribe().equals(from)) {
                inside = true;
            } else if (inside && bean.getItemType() == 0) {
                apps.add(bean);
            }
        }
        return apps;
    }
}
