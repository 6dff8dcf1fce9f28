/*
 * Backs an expandable list whose groups are orgs; a group's children are read from two maps keyed
 * by its organization id, sub-orgs first and users after. Child rows open an org page through the
 * fragment, or a user's detail page, or, in reply mode, forward the reply message to the user.
 */
package com.prirarix.whistle.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.listener.ForwardMessageClickListener;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.ContactsFragment;
import com.prirarix.whistle.module.contact.view.OrgQueryParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The teacher's org list of the contacts page: each org is a group whose children (sub-orgs, then
 * users, loaded on expanding and kept by org id) open the org page or the user's card; in reply
 * mode a user forwards {@link #replyMessage} instead.
 */
public class ContactsExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Gives the activity for inflating and the authType passed on when an org is opened.
     */
    private final ContactsFragment fragment;
    public final List<OrgInfoBean> groupData;
    /**
     * Keyed by organization id; a missing key counts as no children, so an unloaded group shows
     * none.
     */
    public final Map<String, List<OrgInfoBean>> childOrgs = new HashMap<>();
    public final Map<String, List<OrgUserBean>> childUsers = new HashMap<>();
    /**
     * When true, a tap on a user forwards replyMessage instead of opening the user's page.
     */
    public boolean forReply;
    public EMMessage replyMessage;
    /** Set once the first level is shown. */
    public boolean dataLoaded;

    public ContactsExpandableAdapter(ContactsFragment fragment, List<OrgInfoBean> groupData) {
        this.fragment = fragment;
        this.groupData = groupData;
    }

    private int orgCount(int group) {
        // A group without an entry in childOrgs counts zero sub-orgs.
        List<OrgInfoBean> orgs = childOrgs.get(groupData.get(group).getOrganization_id());
        return orgs == null ? 0 : orgs.size();
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int group) {
        List<OrgUserBean> users = childUsers.get(groupData.get(group).getOrganization_id());
        // Sub-orgs plus users, each list counting zero when it is absent.
        return orgCount(group) + (users == null ? 0 : users.size());
    }

    @Override
    public Object getGroup(int group) {
        return groupData.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        String id = groupData.get(group).getOrganization_id();
        int orgs = orgCount(group);
        // Sub-orgs come first: with 2 orgs and 3 users, children 0 and 1 are orgs and child 2 is
        // users[0]. An index past the orgs needs a user list for the group.
        return child < orgs ? childOrgs.get(id).get(child) : childUsers.get(id).get(child - orgs);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        // Ids are plain positions that shift when a group's lists load, which is why hasStableIds
        // returns false.
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse a recycled view and refresh only the head and name.
        View view = convertView != null ? convertView : LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.item_contacts_org_group, parent, false);
        OrgInfoBean org = groupData.get(group);
        ((CustomHeadView) view.findViewById(R.id.iv_item_head)).showOrgHead(org);
        ((TextView) view.findViewById(R.id.tv_item_name)).setText(org.getName());
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are inflated fresh each time and never reused, so a listener on them is only
        // ever the one set below.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_contacts_list_fm, parent, false);
        CustomHeadView head = (CustomHeadView) view.findViewById(R.id.iv_item_head);
        TextView name = (TextView) view.findViewById(R.id.tv_item_name);
        // The second right-hand icon is hidden on every contact row here.
        view.findViewById(R.id.iv_item_right2).setVisibility(View.GONE);
        final Object item = getChild(group, child);
        if (item instanceof OrgInfoBean) {
            head.showOrgHead((OrgInfoBean) item);
            name.setText(((OrgInfoBean) item).getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrgQueryParams params = new OrgQueryParams();
                    // The org page is asked for the tapped org, with the fragment's current
                    // authType.
                    params.orgId = ((OrgInfoBean) item).getOrganization_id();
                    params.authType = fragment.authType;
                    fragment.openOrgDetail(((OrgInfoBean) item).getName(), params);
                }
            });
        } else {
            final OrgUserBean user = (OrgUserBean) item;
            head.setUser(user);
            name.setText(user.getName());
            if (forReply) {
                // Reply mode: the tap forwards replyMessage to this user instead of opening their
                // page.
                view.setOnClickListener(new ForwardMessageClickListener(fragment.getActivity(), user, replyMessage));
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WhistleUtils.openUserDetail(v.getContext(), user, 0);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        // Children must be selectable for the list to deliver taps on these rows.
        return true;
    }
}
