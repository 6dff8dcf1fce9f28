package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of m=authority&a=getUsrAuthority: the signed-in user's notice rights (1 = granted).
 */
public class AuthorityListBean implements Serializable {
    private int notice_publish;
    private int notice_relay;

    public boolean canPublish() {
        return notice_publish == 1;
    }

    public boolean canRelay() {
        return notice_relay == 1;
    }
}
