package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A receiver filter. No caller reads a field of it yet.
 */
public class SelectFilterBean implements Serializable {
}
