package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A fresh login captcha: image is the Base64 picture.
 */
public class CheckVerifyCodeResult implements Serializable {
    private String image;

    public String getImage() {
        return image;
    }
}
