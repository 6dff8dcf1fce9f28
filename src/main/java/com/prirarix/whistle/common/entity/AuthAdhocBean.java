package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * An adhoc (custom) group node of the org tree; it behaves like an org.
 */
public class AuthAdhocBean extends OrgInfoBean {

    @Override
    public int getReceiverType() {
        return 3;
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean tree) {
        return tree.getAdhoc();
    }
}
