package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * A label node of the org tree; it behaves like an org.
 */
public class AuthLabelBean extends OrgInfoBean {

    @Override
    public int getReceiverType() {
        return 4;
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean tree) {
        return tree.getLabel();
    }
}
