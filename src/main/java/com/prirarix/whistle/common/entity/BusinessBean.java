/*
 * Groups BusinessAppBean entries under a name and an icon. The list starts empty rather than null,
 * and the expand flag is changed only through setExpand.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessBean implements Serializable{
    private String name;
    private String icon;
    private List<BusinessAppBean> list = new ArrayList<>();
    private boolean isExpand;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<BusinessAppBean> getList() {
        return list;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
