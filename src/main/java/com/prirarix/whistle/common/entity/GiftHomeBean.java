package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of getScore (the user's gift points). No caller reads a field of it yet.
 */
public class GiftHomeBean implements Serializable {
}
