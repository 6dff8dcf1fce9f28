package com.prirarix.whistle.common.entity;

import com.google.gson.JsonElement;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a home card's own server (its card_url) answers: the template that draws it (meta), its
 * badge and action button (global), its tabs and its items (data, read per template). currentTab,
 * currentDate and monthViewMode are the card's view state on this device.
 */
public class CardInfoBean implements Serializable {
    private MetaBean meta;
    private ConfigBean global;
    private CardTabsBean tabs;
    private JsonElement data;
    private int currentTab;
    private String currentDate;
    private boolean monthViewMode;

    public MetaBean getMeta() {
        return meta;
    }

    public ConfigBean getGlobal() {
        return global;
    }

    public CardTabsBean getTabs() {
        return tabs;
    }

    /** The items as beans of the template's item class; null when the card sent none. */
    public <T> List<T> getData(Class<T> itemClass) {
        if (data == null || !data.isJsonArray()) {
            return null;
        }
        List<T> items = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray()) {
            items.add(WhistleUtils.gson.fromJson(item, itemClass));
        }
        return items;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public boolean isMonthViewMode() {
        return monthViewMode;
    }

    public void setMonthViewMode(boolean monthViewMode) {
        this.monthViewMode = monthViewMode;
    }

    @Override
    public String toString() {
        return "CardInfoBean{template=" + (meta == null ? null : meta.template) + ", tab=" + currentTab + "}";
    }

    /** Which template (1-7) draws the card. */
    public static class MetaBean implements Serializable {
        private int template;

        public int getTemplate() {
            return template;
        }
    }

    /** The card's header: unread badge, action button and texts. */
    public static class ConfigBean implements Serializable {
        private int tips;
        private ActionBean action;
        private ThemeBean theme;

        public int getTips() {
            return tips;
        }

        public void setTips(int tips) {
            this.tips = tips;
        }

        public ActionBean getAction() {
            return action;
        }

        public ThemeBean getTheme() {
            return theme;
        }
    }

    /** The header button: its label and the page it opens. */
    public static class ActionBean implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Texts of the card; noDataText holds up to two lines shown when it has no items. */
    public static class ThemeBean implements Serializable {
        private List<String> noDataText;

        public List<String> getNoDataText() {
            return noDataText;
        }
    }
}
