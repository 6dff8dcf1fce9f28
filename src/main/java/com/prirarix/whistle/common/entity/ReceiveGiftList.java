package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A page of received gifts. No caller reads a field of it yet.
 */
public class ReceiveGiftList implements Serializable {
}
