package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A binding code for the WeChat service account and how many seconds it stays valid.
 */
public class AuthCodeBean implements Serializable {
    private String rcode;
    private int time;

    public String getRcode() {
        return rcode;
    }

    public int getTime() {
        return time;
    }
}
