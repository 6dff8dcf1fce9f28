package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A list of school apps (opening, search, and the favourites' recommend and collection parts):
 * list_data, the apps shown on the home page (main_data), the total count and the count of new
 * ones.
 */
public class GetAllSchoolAppResultBean implements Serializable {
    private List<AppBean> list_data;
    private List<AppBean> main_data;
    private int count;
    private int new_count;
    /** All the opened apps, grouped by category. */
    private List<CategoryAppBean> category_list;
    /** How many apps the list has in all (list_data may be one page of them). */
    private int total;

    public List<AppBean> getList_data() {
        return list_data;
    }

    public List<AppBean> getMain_data() {
        return main_data;
    }

    public int getCount() {
        return count;
    }

    public int getNew_count() {
        return new_count;
    }

    public List<CategoryAppBean> getCategory_list() {
        return category_list;
    }

    public int getTotal() {
        return total;
    }
}
