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
    /** 1 when the user follows (subscribes to) the app. */
    private int is_follow;
    /** The app is one the school recommends on the home page; is_cancel_recommend: the user took it off. */
    private boolean is_recommend;
    private boolean is_cancel_recommend;
    /** 1 when the home card is added. */
    private int is_add_card;
    private int sort;
    /** Above 0: the app is new to the user (on the app-centre tile: the count of new apps). */
    private int is_new;
    private transient boolean isExpand;
    private String describe;
    /** The category code (study, life, social, fun, office, other). */
    private String category;
    /** How the app opens, e.g. "websso". */
    private String type;
    /** When the app was opened to users, in seconds. */
    private long cs_mtime;
    private String popularity;
    private Score score;
    /** 1 for a test app, found only by a //TEST search and listed under no category. */
    private int is_test;
    /**
     * The kind of row in the app lists: 0 an app, 1 a title, 2 the home-page panel, 3 a divider,
     * 5 a placeholder, 6 a category title.
     */
    private int itemType;
    private boolean isMainPageApp;
    private boolean isRecentUsed;
    private transient int visibility;
    /** The WeChat mini program that stands for the app, when it opens as one. */
    private String wxProgramId;
    private String wxProgramUrl;
    private int wxProgramType;
    /** The native Android app that stands for the app, and where to get it. */
    private String android_pakage_name;
    private String android_pakage_url;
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

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCs_mtime() {
        return cs_mtime;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    /** The popularity as shown, "0" when the server sent none. */
    public String getAppPopularity() {
        return popularity == null || popularity.isEmpty() ? "0" : popularity;
    }

    public Score getScore() {
        return score;
    }

    public boolean isTestApp() {
        return is_test == 1;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setIsMainPageApp(boolean isMainPageApp) {
        this.isMainPageApp = isMainPageApp;
    }

    public boolean isRecentUsed() {
        return isRecentUsed;
    }

    public void setRecentUsed(boolean recentUsed) {
        isRecentUsed = recentUsed;
    }

    /** The row's visibility (a View constant); rows are visible unless set otherwise. */
    public int getVisibility() {
        return visibility;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWxProgramId(String wxProgramId) {
        this.wxProgramId = wxProgramId;
    }

    public void setWxProgramUrl(String wxProgramUrl) {
        this.wxProgramUrl = wxProgramUrl;
    }

    public void setWxProgramType(int wxProgramType) {
        this.wxProgramType = wxProgramType;
    }

    public void setAndroid_pakage_name(String android_pakage_name) {
        this.android_pakage_name = android_pakage_name;
    }

    public void setAndroid_pakage_url(String android_pakage_url) {
        this.android_pakage_url = android_pakage_url;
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

    /** A home card's place: the cards show by sort, highest first. */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isSubscribe() {
        return is_follow == 1;
    }

    public void setIssubscription(boolean subscribe) {
        this.is_follow = subscribe ? 1 : 0;
    }

    public boolean isRecommend() {
        return is_recommend;
    }

    public void setIsRecommend(boolean recommend) {
        this.is_recommend = recommend;
    }

    public boolean getIsCanelRecomend() {
        return is_cancel_recommend;
    }

    public void setIsCanelRecomend(boolean cancelRecommend) {
        this.is_cancel_recommend = cancelRecommend;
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

    /** Two beans are the same app when their app ids are equal. */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof AppBean && app_id != null && app_id.equals(((AppBean) o).app_id);
    }

    @Override
    public int hashCode() {
        return app_id == null ? 0 : app_id.hashCode();
    }

    /** The users' ratings of the app. */
    public static class Score implements Serializable {
        private float average;

        public float getAverage() {
            return average;
        }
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
