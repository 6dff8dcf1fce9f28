package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of getIsTimeLimitedStrOk for a scanned short url: a user card holds the user in
 * retData.my_info.
 */
public class QRCodeInfoBean implements Serializable {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    /**
     * What the short url stands for.
     */
    public static class RetDataBean implements Serializable {
        private UserBean my_info;

        public UserBean getMy_info() {
            return my_info;
        }
    }
}
