/*
 * Holds one result page: a BusinessBean group read from business_list through getBusiness, a list
 * of AppBean entries that starts empty, and a total that setTotal can overwrite.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardListResultBean implements Serializable{
    private BusinessBean business_list;
    private List<AppBean> list_data = new ArrayList<>();
    private int total;

    public BusinessBean getBusiness() {
        return business_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AppBean> getList_data() {
        return list_data;
    }

    public void setList_data(List<AppBean> list_data) {
        this.list_data = list_data;
    }
}
