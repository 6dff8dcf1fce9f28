package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A received gift. No caller reads a field of it yet.
 */
public class RecvGiftDetail implements Serializable {
}
