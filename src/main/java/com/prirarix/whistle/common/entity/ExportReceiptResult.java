package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of a receipt export. No caller reads a field of it yet.
 */
public class ExportReceiptResult implements Serializable {
}
