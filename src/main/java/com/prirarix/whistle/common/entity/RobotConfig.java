package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * The config's robot part (the built-in service robot). No caller reads a field of it yet.
 */
public class RobotConfig implements Serializable {
}
