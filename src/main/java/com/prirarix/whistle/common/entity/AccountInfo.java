package com.prirarix.whistle.common.entity;

/**
 * A saved login account row (user_name, auto_save, my_info).
 */
public class AccountInfo {
    public String username;
    public String password;
    public boolean autoLogin;
    public UserBean myInfo;
}
