/*
 * Holds one list of strings, changeArr, which can be read only through its getter. It also
 * declares public string key constants for callers to compare entries against; the class itself
 * never uses them.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

public class CheckHomeNewResult implements Serializable {
    public static final String KEY_APP_LIST = "list";
    public static final String KEY_CARD_LIST = "collectCard";
    public static final String KEY_TIP_LIST = "tipsList";
    public static final String KEY_GALLERY_LIST = "getGallery";
    public static final String KEY_RESEND_MSG = "reSendMsgInfo";
    public static final String KEY_USER_INFO = "getUserInfo";
    public static final String KEY_USER_AUTH = "getUserAuthority";

    private List<String> changeArr;

    public List<String> getChangeArr() {
        return changeArr;
    }
}
