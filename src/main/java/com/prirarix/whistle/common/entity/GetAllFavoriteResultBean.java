/*
 * Holds the recommended and favorite app groups, an authentication flag and a new-app count. Each
 * group getter creates and keeps an empty GetAllSchoolAppResultBean the first time it finds its
 * field null, so later calls return that same instance.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

public class GetAllFavoriteResultBean implements Serializable {
    /**
     * new_app_count
     * recommend	推荐应用	GetAllSchoolAppResultBean
     * collection	我的收藏	GetAllSchoolAppResultBean
     * <p>
     * "app_auth_flag":0			返回认证状态：0 未认证，1 已认证
     */
    private GetAllSchoolAppResultBean recommend;
    private GetAllSchoolAppResultBean collection;
    /**
     * Starts at -1, which is neither 0 nor 1, so an absent key makes withOutApp return false; only
     * an explicit 0 makes it true.
     */
    private int app_auth_flag = -1;
    private int new_app_count;

    public GetAllSchoolAppResultBean getCollection() {
        if (collection == null) {
            collection = new GetAllSchoolAppResultBean();
        }
        return collection;
    }

    public void setCollection(GetAllSchoolAppResultBean collection) {
        this.collection = collection;
    }

    public GetAllSchoolAppResultBean getRecommend() {
        if (recommend == null) {
            recommend = new GetAllSchoolAppResultBean();
        }
        return recommend;
    }

    public void setRecommend(GetAllSchoolAppResultBean recommend) {
        this.recommend = recommend;
    }

    public int getNew_app_count() {
        return new_app_count;
    }

    public boolean withOutApp() {
        return 0 == app_auth_flag;
    }

    public boolean hasNewApp() {
        return new_app_count > 0;
    }
}
