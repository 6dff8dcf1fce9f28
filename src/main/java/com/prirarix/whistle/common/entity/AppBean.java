package com.prirarix.whistle.common.entity;

import android.content.Context;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.manager.NativeAppManager;

import java.io.Serializable;

/**
 * A school app (detail, lists, favourites, home cards). Native apps carry their package in
 * custom_info; nativeStatus is worked out on the device and never sent.
 */
public class AppBean implements Serializable {
    /** The cloud office app, whose card badge is its own count. */
    public static final String OPEN_YUNBANGONG = "open_yunbangong";
    private String app_id;
    private String app_name;
    private String icon;
    private String url;
    private String card_url;
    private String application_id;
    private CustomInfo custom_info;
    private boolean iscollection;
    /** 1 when the home card is added. */
    private int is_add_card;
    /** Above 0: the app is new to the user (on the app-centre tile: the count of new apps). */
    private int is_new;
    private transient boolean isExpand;
    public transient NativeAppManager.NativeAppStatus nativeStatus;

    /**
     * The "app centre" tile shown after the favourites on the home page.
     */
    public static AppBean getAppCenterInfo(Context context) {
        AppBean bean = new AppBean();
        bean.app_name = context.getString(R.string.app_center_name);
        return bean;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getCard_url() {
        return card_url;
    }

    public CustomInfo getCustom_info() {
        return custom_info;
    }

    public boolean isCollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }

    public boolean isAddCard() {
        return is_add_card == 1;
    }

    public void setIsAddCard(boolean addCard) {
        this.is_add_card = addCard ? 1 : 0;
    }

    public boolean isNewApp() {
        return is_new > 0;
    }

    public int getNewAppCount() {
        return is_new;
    }

    public void setNewApp(int isNew) {
        this.is_new = isNew;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Extra data of a native (installable) app.
     */
    public static class CustomInfo implements Serializable {
        private String package_name;

        public String getPackage_name() {
            return package_name;
        }
    }
}
