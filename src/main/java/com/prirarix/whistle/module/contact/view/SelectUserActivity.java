/*
 * Lets the user tick receivers in an org tree shown one level at a time, then hands the result to
 * the SelectionManager. The list shows the level under the last entry of opened. showLevel fills
 * it from the manager's tree map or, the first time, from getOrgInfo, and caches each answer under
 * a path key. Tapping an organisation pushes it onto opened and Back pops it, and each is followed
 * by showLevel. confirm reads the ticks from every cached level, so choices made in levels the
 * user has left still count.
 */
package com.prirarix.whistle.module.contact.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks the receivers of a notice to publish or relay (extra msg_id): the org tree, a level at a
 * time. A tap on an organisation opens its level (its child organisations and its users), Back goes
 * up; a tick selects a node through BaseOrgBean, whose rules cover the nodes below a selected one.
 * The levels and the choice go to the SelectionManager and the screen ends with RESULT_OK; its
 * token lists the ids of the chosen organisations and users.
 */
public class SelectUserActivity extends IphoneTitleBarActivity {
    /**
     * The rows of the level on screen, with its organisations first and then its users, in the
     * order showLevel adds them; the adapter reads this list directly.
     */
    private final List<BaseOrgBean> items = new ArrayList<>();
    /** The organisations opened, top level first; empty at the top level. */
    private final List<BaseOrgBean> opened = new ArrayList<>();
    /**
     * Taken from the application in onCreate; its tree map caches the loaded levels by path, and
     * confirm writes the result into it.
     */
    private SelectionManager manager;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.select_receiver);
        manager = application.getSelectionManager();
        // The manager is cleared before the first showLevel, because showLevel treats its tree map
        // as a cache and confirm reads ticks from every entry in it.
        manager.clear();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        // Each call builds a fresh row with a check box and the item's name; the row's state comes
        // from the item, so the views hold nothing of their own.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public BaseOrgBean getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final BaseOrgBean item = items.get(position);
                LinearLayout row = new LinearLayout(SelectUserActivity.this);
                final CheckBox check = new CheckBox(SelectUserActivity.this);
                // Not focusable, so a tap on the row's text still reaches the list's item click
                // while a tap on the box only ticks.
                check.setFocusable(false);
                // A row shows as ticked when the item is selected itself or through an
                // organisation above it, as BaseOrgBean reports.
                check.setChecked(item.isSelected() || item.isParentSelected());
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tick is stored on the item and the list is redrawn, so every row
                        // re-reads its state from its item.
                        item.setSelected(check.isChecked());
                        notifyDataSetChanged();
                    }
                });
                row.addView(check);
                TextView name = new TextView(SelectUserActivity.this);
                name.setText(item.getName());
                name.setPadding(0, 30, 0, 30);
                row.addView(name);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only organisations open a level; a tap on a user row does nothing, and users are
                // chosen by their box alone.
                if (items.get(position) instanceof OrgInfoBean) {
                    opened.add(items.get(position));
                    showLevel();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm);
        setContentView(root);
        // Shows the top level, since opened starts empty.
        showLevel();
    }

    @Override
    public void onBackPressed() {
        // At the top level Back leaves the screen without setting a result here; deeper down it
        // drops the last opened organisation and shows its parent's level again.
        if (opened.isEmpty()) {
            super.onBackPressed();
        } else {
            opened.remove(opened.size() - 1);
            showLevel();
        }
    }

    /** Lists the level under the last opened organisation, loading it the first time. */
    private void showLevel() {
        final BaseOrgBean parent = current();
        // The cache key of the level: a parent with select path "a" and id "7" gives "a-7", and
        // the top level has a key with no parent part.
        final String path = parent == null ? "" : parent.getSelectPath() + "-" + parent.getId();
        // The old rows are cleared at once, so a level that still has to load shows none of the
        // previous level's rows.
        items.clear();
        adapter.notifyDataSetChanged();
        OrgTreeBean loaded = (OrgTreeBean) manager.getTreeMap().get(path);
        if (loaded != null) {
            items.addAll(loaded.getOrg());
            items.addAll(loaded.getUser());
            adapter.notifyDataSetChanged();
            return;
        }
        // The top level is requested with org id "-1", and no auth type is passed at any level.
        ApiClient.getInstance().getOrgInfo(parent == null ? "-1" : parent.getId(), null,
                new HttpCallback<DataObject<OrgTreeBean>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<OrgTreeBean>> response) {
                super.onSuccess(response);
                OrgTreeBean tree = response.data.getData();
                // Every node of the level is linked to the organisation it was opened from before
                // the level is cached; at the top level that link is null.
                for (BaseOrgBean node : tree.getOrg()) {
                    node.setSelectParent(parent);
                }
                for (BaseOrgBean node : tree.getUser()) {
                    node.setSelectParent(parent);
                }
                manager.getTreeMap().put(path, tree);
                // If the user moved to another level while this one loaded, the answer is only
                // cached and is shown when that level is opened again. Otherwise the second
                // showLevel finds it in the cache and fills the rows.
                if (current() == parent) {
                    showLevel();
                }
            }
        });
    }

    private BaseOrgBean current() {
        return opened.isEmpty() ? null : opened.get(opened.size() - 1);
    }

    private void confirm() {
        Set<String> orgs = new LinkedHashSet<>();
        Set<String> users = new LinkedHashSet<>();
        // Walks every level loaded on this screen and keeps the ids of nodes that are selected
        // themselves, so nodes covered only by a selected parent are not added. LinkedHashSet
        // drops an id found twice and keeps the order in which ids were found.
        for (Object level : manager.getTreeMap().values()) {
            for (OrgInfoBean org : ((OrgTreeBean) level).getOrg()) {
                if (org.isSelected()) {
                    orgs.add(org.getId());
                }
            }
            for (OrgUserBean user : ((OrgTreeBean) level).getUser()) {
                if (user.isSelected()) {
                    users.add(user.getId());
                }
            }
        }
        // With nothing ticked, a toast appears and the screen stays open.
        if (orgs.isEmpty() && users.isEmpty()) {
            showToast(getString(R.string.select_receiver));
            return;
        }
        // Only non-empty groups get a key. For example, orgs {o1} and users {u1, u2} give
        // {"org":["o1"],"user":["u1","u2"]} and relayToken "o1,u1,u2", with organisations first.
        Map<String, List<String>> receiver = new HashMap<>();
        if (!orgs.isEmpty()) {
            receiver.put("org", new ArrayList<>(orgs));
        }
        if (!users.isEmpty()) {
            receiver.put("user", new ArrayList<>(users));
        }
        manager.receiverJson = WhistleUtils.gson.toJson(receiver);
        List<String> ids = new ArrayList<>(orgs);
        ids.addAll(users);
        manager.relayToken = TextUtils.join(",", ids);
        SelectionManager.relayParam = "";
        setResult(RESULT_OK);
        finish();
    }
}
