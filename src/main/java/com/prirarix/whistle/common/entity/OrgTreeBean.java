package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One level of the org tree (getOrgInfo, getGroupUserInfo, getClassInfo ...): its orgs, users,
 * adhoc groups and labels, plus the paging of the request that fetched it.
 */
public class OrgTreeBean implements Serializable {
    private List<OrgInfoBean> org = new ArrayList<OrgInfoBean>();
    private List<OrgUserBean> user = new ArrayList<OrgUserBean>();
    private List<AuthAdhocBean> adhoc = new ArrayList<AuthAdhocBean>();
    private List<AuthLabelBean> label = new ArrayList<AuthLabelBean>();
    private int limit;
    private int offset;
    private String searchStr;
    private int auth_type;
    private String org_title;
    private List<OrgInfoBean> my_org;
    /** 1 when the level is empty because the user may not see it. */
    private int isEmpty;
    /** getGroupUserInfo: the group's member count, and its announcement (URL-encoded). */
    private int userMemberCount;
    private String groupAnnounce;

    public int getUserMemberCount() {
        return userMemberCount;
    }

    public String getGroupAnnounce() {
        return groupAnnounce;
    }

    public int getAuth_type() {
        return auth_type;
    }

    public String getOrg_title() {
        return org_title;
    }

    public List<OrgInfoBean> getMy_org() {
        return my_org;
    }

    public boolean isEmpty() {
        return isEmpty == 1;
    }

    public List<OrgInfoBean> getOrg() {
        return org;
    }

    public List<OrgUserBean> getUser() {
        return user;
    }

    public List<AuthAdhocBean> getAdhoc() {
        return adhoc;
    }

    public List<AuthLabelBean> getLabel() {
        return label;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }
}
