package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of getQRCode: the WeChat service account that forwards notices, its QR code picture,
 * whether the user has bound it, and whether a binding code is shown.
 */
public class WxServiceBean implements Serializable {
    private String name;
    private String qrcode;
    private int is_bind;
    private boolean code_display;

    public String getName() {
        return name;
    }

    public String getQrcode() {
        return qrcode;
    }

    public boolean hasBind() {
        return is_bind == 1;
    }

    public boolean isCode_display() {
        return code_display;
    }
}
