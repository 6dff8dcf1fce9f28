package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The tabs of a home card; the selected one is sent back to the card's server as "tab".
 */
public class CardTabsBean implements Serializable {
    private List<TabBean> data;

    public boolean hasTabs() {
        return data != null && !data.isEmpty();
    }

    public List<TabBean> getData() {
        return data;
    }

    /** One tab. */
    public static class TabBean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
