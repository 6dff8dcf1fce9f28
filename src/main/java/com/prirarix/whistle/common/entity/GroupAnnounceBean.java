package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A group announcement.
 */
public class GroupAnnounceBean implements Serializable {
}
