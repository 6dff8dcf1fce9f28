package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A home card result. No caller reads a field of it yet.
 */
public class CardResultBean implements Serializable {
}
