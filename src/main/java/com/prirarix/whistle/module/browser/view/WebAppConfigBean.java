/*
 * Carries a context, an integer type, a URL, an AppBean and a flag for hiding the right view. Each
 * setter returns this, so a configuration can be built in one chained expression, e.g. new
 * WebAppConfigBean().setContext(c).setUrl(u).setType(TYPE_BUSINESS_APP).
 */
package com.prirarix.whistle.module.browser.view;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;

import java.io.Serializable;

public class WebAppConfigBean implements Serializable {

    /**
     * The only named type value; type is 0 until setType is called.
     */
    public static final int TYPE_BUSINESS_APP = 1;
    private Context context;
    private int type;
    private String url;
    private AppBean appBean;
    /**
     * False by default, so the right view stays shown unless setHideRightView(true) is called.
     */
    private boolean hideRightView;

    public Context getContext() {
        return context;
    }

    public WebAppConfigBean setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public WebAppConfigBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getType() {
        return type;
    }

    public WebAppConfigBean setType(int type) {
        this.type = type;
        return this;
    }

    public AppBean getAppBean() {
        return appBean;
    }

    public WebAppConfigBean setAppBean(AppBean appBean) {
        this.appBean = appBean;
        return this;
    }

    public boolean isHideRightView() {
        return hideRightView;
    }

    public WebAppConfigBean setHideRightView(boolean hideRightView) {
        this.hideRightView = hideRightView;
        return this;
    }
}
