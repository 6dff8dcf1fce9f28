package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * The receivers who have not answered a receipt. No caller reads a field of it yet.
 */
public class UnReceiptOptInfoList implements Serializable {
}
