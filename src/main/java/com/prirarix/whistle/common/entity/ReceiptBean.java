package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of setMsgReceiptState: the receipt option chosen and its note.
 */
public class ReceiptBean implements Serializable {
    private String receipt_opt;
    private String receipt_opt_info;

    public String getReceipt_opt() {
        return receipt_opt;
    }

    public String getReceipt_opt_info() {
        return receipt_opt_info;
    }
}
