package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of getMsgInfo and sendAuthMsgInfo: the notices.
 */
public class GetMessageInfoResult implements Serializable {
    private List<NoticeBean> msg_info;

    public List<NoticeBean> getMsg_info() {
        return msg_info;
    }
}
