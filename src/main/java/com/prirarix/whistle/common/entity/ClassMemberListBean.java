package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * The members of a class. No caller reads a field of it yet.
 */
public class ClassMemberListBean implements Serializable {
}
