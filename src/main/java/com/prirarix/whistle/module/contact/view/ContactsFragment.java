package com.prirarix.whistle.module.contact.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.ContactsAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts page: the first level of the org tree (ContactsFirstListFragment) and, above it,
 * one page per opened org listing its sub-orgs and users. Back closes the top org page first.
 * The host's intent extra start_for is the contact type (2 picks a gift receiver, 3 forwards).
 */
public class ContactsFragment extends BaseFragment {
    /** The auth_type of the first level, sent with every deeper request. */
    public int authType;
    public int contactType;
    private String currentTitle;
    private FrameLayout root;
    private final List<View> pages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contactType = getActivity().getIntent().getIntExtra("start_for", -1);
        root = new FrameLayout(getActivity());
        FrameLayout first = new FrameLayout(getActivity());
        first.setId(R.id.contacts_first_list_container);
        root.addView(first);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.contacts_first_list_container, new ContactsFirstListFragment()).commit();
        }
        return root;
    }

    /** The section that the next opened org was picked from. */
    public void setCurrentTitle(String title) {
        currentTitle = title;
    }

    /** Shows a page with the sub-orgs and users of one org. */
    public void openOrgDetail(String name, OrgQueryParams params) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xffffffff);
        page.setClickable(true);
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.item_contacts_divider_list_title, page, false);
        ((TextView) titleView.findViewById(R.id.divider_tv_title)).setText(
                currentTitle == null || currentTitle.isEmpty() ? name : currentTitle + " > " + name);
        page.addView(titleView);
        final ListView listView = new ListView(getActivity());
        page.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(page);
        pages.add(page);
        page.setTag(currentTitle);
        currentTitle = name;
        final ContactsAdapterHelper helper = new ContactsAdapterHelper(this, getActivity());
        ApiClient.getInstance().getOrgInfo(params.orgId, "" + params.authType,
                new HttpCallback<DataObject<OrgTreeBean>>() {
                    @Override
                    public void onSuccess(HttpResponse2<DataObject<OrgTreeBean>> response) {
                        if (isAdded()) {
                            listView.setAdapter(helper.buildAdapter(response.data.getData(), false));
                        }
                    }
                });
    }

    /** Closes the top org page; false when only the first level is shown. */
    public boolean onBackPressed() {
        if (pages.isEmpty()) {
            return false;
        }
        View top = pages.remove(pages.size() - 1);
        root.removeView(top);
        currentTitle = (String) top.getTag();
        return true;
    }
}
