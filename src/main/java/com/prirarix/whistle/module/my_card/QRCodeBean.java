package com.prirarix.whistle.module.my_card;

import java.io.Serializable;

/**
 * The answer of the school-card QR code API (m=QRCode&a=getTimeLimitedStr): the link
 * that the card's QR code holds; a scan resolves its last part through getIsTimeLimitedStrOk.
 */
public class QRCodeBean implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
