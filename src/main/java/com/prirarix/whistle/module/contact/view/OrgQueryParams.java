package com.prirarix.whistle.module.contact.view;

/**
 * What one org-tree request asks for: the org whose children are listed and the auth type the
 * first level answered with.
 */
public class OrgQueryParams {
    public String orgId;
    public int authType;
}
