package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One figure of a data card (template 5): a value with its unit and label.
 */
public class DataCardItemBean implements Serializable {
    private String value;
    private String unit;
    private String name;
    private String url;

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
