/*
 * Opens the detail page of an organization tapped in a header section. On a click it builds
 * OrgQueryParams from the organization id and the parent's authType, sets the parent's title to
 * the section the row came from, then asks the parent to open the organization by name.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.common.entity.OrgInfoBean;

final class OrgItemClickListener extends ContinuousClickListener {
    final OrgInfoBean bean;
    final ContactsFirstListFragment fragment;
    final String sectionTitle;


    OrgItemClickListener(ContactsFirstListFragment fragment2, OrgInfoBean bean2, String sectionTitle2) {
        super(1000);
        fragment=fragment2;
        bean=bean2;
        sectionTitle=sectionTitle2;
    }



    @Override
    public void onContinuousClick(View v) {
        OrgQueryParams params = new OrgQueryParams();
        params.orgId = bean.getOrganization_id();
        params.authType = fragment.contactsFragment.authType;
        fragment.contactsFragment.setCurrentTitle(sectionTitle);
        fragment.contactsFragment.openOrgDetail(bean.getName(), params);
    }

}
