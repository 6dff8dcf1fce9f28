package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A notice's revoke_info JSON: who revoked it and when (seconds).
 */
public class RevokeBean implements Serializable {
    private String user_name;
    private long revoke_time;

    public String getUser_name() {
        return user_name;
    }

    public long getRevoke_time() {
        return revoke_time;
    }
}
