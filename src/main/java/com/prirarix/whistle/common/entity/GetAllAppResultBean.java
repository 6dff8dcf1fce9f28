/*
 * Holds the app-list response: the favorites and recommendations block, the categorized app list
 * and a new-app count, filled by deserialization or through the setters. category_list starts as
 * an empty ArrayList, so a response without that key still gives a non-null list unless
 * setCategory_list is passed null.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetAllAppResultBean implements Serializable {
    /**
     collection_list	GetAllFavoriteResultBean	机构开设的应用列表
     category_list	array	数组	应用的分类列表
     */
    private GetAllFavoriteResultBean collection_list;
    private List<CategoryAppBean> category_list = new ArrayList<CategoryAppBean>();
    private int new_app_count;

    public GetAllFavoriteResultBean getCollection_list() {
        return collection_list;
    }

    public void setCollection_list(GetAllFavoriteResultBean collection_list) {
        this.collection_list = collection_list;
    }

    public List<CategoryAppBean> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<CategoryAppBean> category_list) {
        this.category_list = category_list;
    }

    public int getNew_app_count() {
        return new_app_count;
    }

    public void setNew_app_count(int new_app_count) {
        this.new_app_count = new_app_count;
    }


    private boolean hasNewApp() {
        // Any positive count means there are new apps; 0 or a negative value means none.
        return new_app_count > 0;
    }


}
