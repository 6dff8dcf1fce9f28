/*
 * Adapts BaseOrgBean to an organization node: it reports receiver type 1, keeps its selection
 * state in an AuthorityBean, and takes its list from a tree level's org entries.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * An organization node of the org tree (JSON keys organization_id, name, ...).
 */
public class OrgInfoBean extends BaseOrgBean {
    private String schema_name;

    public String getSchema_name() {
        return schema_name;
    }

    @Override
    public int getReceiverType() {
        return 1;
    }

    @Override
    public boolean isSelectedFrom(AuthorityBean auth) {
        return auth.isSelected(this);
    }

    @Override
    public void setSelectedFrom(AuthorityBean auth, boolean select) {
        auth.setSelected(this, select);
    }

    @Override
    public void removeSelectedFrom(AuthorityBean auth) {
        auth.setSelected(this, false);
    }

    @Override
    public boolean isParentSelectedFrom(AuthorityBean auth) {
        // Recursive walk up selectParent: true once any ancestor is selected in auth; reaching a
        // null selectParent ends it with false.
        return selectParent != null && (selectParent.isSelectedFrom(auth) || selectParent.isParentSelectedFrom(auth));
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean tree) {
        return tree.getOrg();
    }

    @Override
    public int getSelectedChildCount(String path) {
        // Ignores path and returns the total selected-child count.
        return getSelectChildTotalCount();
    }
}
