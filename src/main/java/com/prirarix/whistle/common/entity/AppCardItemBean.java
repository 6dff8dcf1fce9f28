package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One app of an app card (template 7): its name and icon, opening url.
 */
public class AppCardItemBean implements Serializable {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
