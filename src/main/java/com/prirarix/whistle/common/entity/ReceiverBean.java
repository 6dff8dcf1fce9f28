package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * The receivers of a sent notice (the receiver_info JSON).
 */
public class ReceiverBean implements Serializable {

    private Object custom;
    private Object org;
    private Object user;

    public Object getCustom() {
        return custom;
    }

    public Object getOrg() {
        return org;
    }

    public Object getUser() {
        return user;
    }
}
