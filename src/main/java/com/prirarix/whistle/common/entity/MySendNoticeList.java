package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of the sent-notices list.
 */
public class MySendNoticeList implements Serializable {
}
