package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A page of gifts. No caller reads a field of it yet.
 */
public class GiftList implements Serializable {
}
