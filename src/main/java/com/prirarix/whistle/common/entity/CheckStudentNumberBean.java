package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of a student number check. No caller reads a field of it yet.
 */
public class CheckStudentNumberBean implements Serializable {
}
