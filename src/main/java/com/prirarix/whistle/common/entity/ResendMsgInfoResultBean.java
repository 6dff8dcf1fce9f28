package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of reSendMsgInfo. No caller reads a field of it yet.
 */
public class ResendMsgInfoResultBean implements Serializable {
}
