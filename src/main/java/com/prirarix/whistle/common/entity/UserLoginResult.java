package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of userLogin, getUserInfo and checkCasService. On a login error that needs a captcha,
 * image holds the Base64 captcha picture.
 */
public class UserLoginResult implements Serializable {
    private UserBean my_info;
    private String verify;
    private String pword;
    private List<TGTBean> tgtinfo;
    private String easep;
    private String image;

    public UserBean getMy_info() {
        return my_info;
    }

    public String getVerify() {
        return verify;
    }

    public String getPword() {
        return pword;
    }

    public List<TGTBean> getTgtinfo() {
        return tgtinfo;
    }

    public String getEasep() {
        return easep;
    }

    public String getImage() {
        return image;
    }
}
