package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of getQRUrlStatus: result 1 when the scanned url may be opened.
 */
public class CheckQRUrlStatus implements Serializable {
    private int result;

    public int getResult() {
        return result;
    }
}
