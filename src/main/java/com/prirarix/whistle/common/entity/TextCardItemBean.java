package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One line of a text card (template 1): a title with a note and a time, opening url.
 */
public class TextCardItemBean implements Serializable {
    private String title;
    private String desc;
    private String time;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
