package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of setAppPV. When the server rejects the user's IP for the app, alert is 1 and notice
 * holds the text to show.
 */
public class AppPVBean implements Serializable {
    private int alert;
    private String notice;

    public boolean needShowAlert() {
        return alert == 1;
    }

    public String getNotice() {
        return notice;
    }
}
