/*
 * Handles the top-level organization tree response by writing straight into
 * ContactsFirstListFragment's fields. On success it refills teacherOrgs or orgs depending on
 * whether the user is a teacher, plus myOrgs, stores authType and the section title, then
 * continues to loadUserGroups or straight to showContactList. On failure it maps the response
 * status to a loading-view state.
 */
package com.prirarix.whistle.module.contact.view;

import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class OrgTreeCallback extends HttpCallback {
    final ContactsFirstListFragment fragment;
    OrgTreeCallback(ContactsFirstListFragment fragment2) {
        fragment = fragment2;
    }
    @Override
    public void onSuccess(HttpResponse2 response) {
        // A response arriving after the activity is gone or finishing is dropped.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        fragment.teacherOrgs.clear();
        fragment.myOrgs.clear();
        fragment.orgs.clear();
        DataObject dataObject = (DataObject) response.data;
        fragment.orgTree = (OrgTreeBean) dataObject.getData();
        // A null tree leaves the lists empty and the loading state unchanged.
        if (fragment.orgTree == null) {
            return;
        }
        fragment.contactsFragment.authType = fragment.orgTree.getAuth_type();
        fragment.orgTitle = fragment.orgTree.getOrg_title();
        if (fragment.currentUser.isTeacher()) {
            if (!CollectionUtils.isEmpty(fragment.orgTree.getOrg())) {
                fragment.teacherOrgs.addAll(fragment.orgTree.getOrg());
            }
        } else {
            if (!CollectionUtils.isEmpty(fragment.orgTree.getOrg())) {
                fragment.orgs.addAll(fragment.orgTree.getOrg());
            }
        }
        if (!CollectionUtils.isEmpty(fragment.orgTree.getMy_org())) {
            fragment.myOrgs.addAll(fragment.orgTree.getMy_org());
        }
        LogUtils.i(fragment.tag, "---loadOrgTreeData    end");
        // Groups are fetched only when chat is open and startFor is not 2; loadUserGroups calls
        // showContactList itself when done.
        if (WhistleUtils.isChatOpen() && fragment.startFor != 2) {
            fragment.loadUserGroups();
        } else {
            fragment.showContactList();
        }
    }

    @Override
    public void onFailure(HttpResponse2 response) {
        DataObject dataObject = (DataObject) response.data;
        int status = dataObject.getStatus();
        // Default state is 2; status 404 gives 4 and 408 gives 5, e.g. a 500 status stays at 2.
        int state = 2;
        switch (status) {
        case 404:
            state = 4;
            break;
        case 408:
            state = 5;
            break;
        default:
            break;
        }
        fragment.loadingView.setState(state);
    }
		

}
