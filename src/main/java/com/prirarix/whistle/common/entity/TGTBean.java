package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A CAS ticket-granting ticket from the login's tgtinfo. expires arrives in seconds from now and
 * is turned into absolute seconds after login; hours is the renewal interval.
 */
public class TGTBean implements Serializable {
    private String expires;
    private int hours;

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
