package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of getSchoolPic (the school's pictures). No caller reads a field of it yet.
 */
public class SchoolPicBean implements Serializable {
}
