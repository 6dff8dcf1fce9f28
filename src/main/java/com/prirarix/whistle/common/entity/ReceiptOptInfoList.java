package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * The receipt options chosen for a notice. No caller reads a field of it yet.
 */
public class ReceiptOptInfoList implements Serializable {
}
