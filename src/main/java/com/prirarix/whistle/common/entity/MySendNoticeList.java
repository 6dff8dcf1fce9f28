/*
 * Wraps sent notices under key msg_info, the same key GetMessageInfoResult uses for its NoticeBean
 * list.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the sent-notices list.
 */
public class MySendNoticeList implements Serializable {
    private List<MySendNoticeBean> msg_info;

    public List<MySendNoticeBean> getMsg_info() {
        return msg_info;
    }
}
