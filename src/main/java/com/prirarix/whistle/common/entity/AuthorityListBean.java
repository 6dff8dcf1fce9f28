package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of m=authority&a=getUsrAuthority. No caller reads a field of it yet.
 */
public class AuthorityListBean implements Serializable {
}
