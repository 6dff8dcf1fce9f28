package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A notice's receipt form (receipt_opt_json): a title, the options to choose from, and whether
 * each option takes a remark.
 */
public class ReceiptOptBean implements Serializable {
    private String receipt_title;
    private List<String> receipt_opt_ary;
    private int w_info;

    public String getReceipt_title() {
        return receipt_title;
    }

    public List<String> getReceipt_opt_ary() {
        return receipt_opt_ary;
    }

    /** Whether an option can carry a written remark. */
    public boolean wInfoOpened() {
        return w_info == 1;
    }
}
