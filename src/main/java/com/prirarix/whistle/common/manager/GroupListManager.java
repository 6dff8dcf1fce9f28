/*
 * Keeps the organisation's custom group list in memory, refreshes it from the server through
 * ApiClient, and stores it as JSON in preferences under group_list. A successful refresh replaces
 * groupInfos and saves it, setting group_list_update to true. A failed refresh leaves the list
 * unchanged and sets the flag to false. findGroupById searches only the in-memory list.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义群管理器
 */
public final class GroupListManager {
    private WhistleApplication app;

    /**
     * 本组织的自定义群列表
     */
    public List<CustomOrgListBean.GroupInfo> groupInfos = new ArrayList<>();

    public GroupListManager(WhistleApplication application) {
        this.app = application;
    }

    public void refreshGroupList() {
        ApiClient.getInstance().getCustomGroupList(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // The cast assumes the response data is always a DataObject.
                DataObject dataObject = (DataObject) response.data;
                if (dataObject.isOk()) {
                    /**
                     * 刷新自定义列表成功后，清空原来的自定义群
                     */
                    groupInfos.clear();
                    groupInfos.addAll(((CustomOrgListBean) dataObject.getData()).getGroup_info());
                    saveGroupList();
                } else {
                    PreferenceUtils.putBoolean("group_list_update", false);
                }
            }
        });
    }

    /**
     * 通过id从本地缓存中获取跟id匹配的群组
     */
    public CustomOrgListBean.GroupInfo findGroupById(String id) {
        // A linear scan that returns the first group whose id equals the argument, or null if none
        // matches.
        CustomOrgListBean.GroupInfo group = null;
        for (CustomOrgListBean.GroupInfo g : groupInfos) {
            if (g.getId().equals(id)) {
                group = g;
                break;
            }
        }
        return group;
    }

    public void saveGroupList() {
        PreferenceUtils.putString("group_list", WhistleUtils.gson.toJson(groupInfos));
        // Setting the flag to true marks the stored JSON as matching the latest successful
        // refresh.
        PreferenceUtils.putBoolean("group_list_update", true);
    }

}
