package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A CAS ticket-granting ticket from the login's tgtinfo. expires arrives in seconds from now and
 * is turned into absolute seconds after login; hours is the renewal interval.
 */
public class TGTBean implements Serializable {
    private String expires;
    private int hours;
    /** The cookie that carries the ticket, and where it applies. */
    private String name;
    private String value;
    private String domain;
    private String path;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public int getHours() {
        return hours;
    }
}
