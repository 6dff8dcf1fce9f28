package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A page of sent gifts. No caller reads a field of it yet.
 */
public class SendGiftList implements Serializable {
}
