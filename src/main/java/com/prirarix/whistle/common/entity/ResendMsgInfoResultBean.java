package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of reSendMsgInfo: the notices that the server sends again to this device.
 */
public class ResendMsgInfoResultBean extends GetMessageInfoResult implements Serializable {
}
