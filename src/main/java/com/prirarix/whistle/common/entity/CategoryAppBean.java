/*
 * Pairs one CategoryBean with its list of AppBean entries. The list starts empty rather than null,
 * and either field can be replaced through its setter.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryAppBean implements Serializable {

    private CategoryBean app_category;

    private List<AppBean> app_list = new ArrayList<>();

    public CategoryBean getApp_category() {
        return app_category;
    }

    public void setApp_category(CategoryBean app_category) {
        this.app_category = app_category;
    }


    public List<AppBean> getApp_list() {
        return app_list;
    }

    public void setApp_list(List<AppBean> app_list) {
        this.app_list = app_list;
    }

}
