package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * A node of the selectable org tree (org, user, adhoc group or label). The node knows its parent,
 * so its path in the tree and its selection key can be worked out.
 */
public abstract class BaseBean implements Serializable {

    /**
     * The node this one was opened from; null at the top level. Transient so that neither Gson nor
     * Java serialization walks up the tree.
     */
    protected transient BaseOrgBean selectParent;

    public void setSelectParent(BaseOrgBean selectParent) {
        this.selectParent = selectParent;
    }

    public abstract String getId();

    public abstract String getName();

    /**
     * 1 org, 2 user, 3 adhoc group, 4 label (the type codes of BaseOrgBean's counters).
     */
    public abstract int getReceiverType();

    /**
     * The key under which this node's sibling list is kept: "" at the top level, otherwise the
     * parent's path plus "-" plus the parent's id (the key of the parent's children).
     */
    public String getSelectPath() {
        return selectParent == null ? "" : selectParent.getSelectPath() + "-" + selectParent.getId();
    }

    /**
     * Identifies the node among its siblings: type and id.
     */
    public String getSelectKey() {
        return getReceiverType() + "-" + getId();
    }
}
