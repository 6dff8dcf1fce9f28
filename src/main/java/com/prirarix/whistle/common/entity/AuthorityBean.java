package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * One sending authority (a scope the user may send notices to) and the tree nodes chosen in it,
 * kept by their select path and key.
 */
public class AuthorityBean implements Serializable {

    private transient Set<String> selected = new HashSet<String>();

    private static String keyOf(BaseOrgBean bean) {
        return bean.getSelectPath() + "/" + bean.getSelectKey();
    }

    public boolean isSelected(BaseOrgBean bean) {
        return selected.contains(keyOf(bean));
    }

    public void setSelected(BaseOrgBean bean, boolean select) {
        if (select) {
            selected.add(keyOf(bean));
        } else {
            selected.remove(keyOf(bean));
        }
    }
}
