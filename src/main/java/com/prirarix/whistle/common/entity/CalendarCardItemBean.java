package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * One agenda of a calendar card (template 6): its day (yyyy-MM-dd), time and title.
 */
public class CalendarCardItemBean implements Serializable {
    private String date;
    private String time;
    private String title;
    private String url;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
