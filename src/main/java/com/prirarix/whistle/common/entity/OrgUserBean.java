package com.prirarix.whistle.common.entity;

/**
 * A user as listed in an org tree level (OrgTreeBean.user).
 */
public class OrgUserBean extends UserBean {
}
