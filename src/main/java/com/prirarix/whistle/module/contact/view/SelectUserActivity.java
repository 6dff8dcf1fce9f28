package com.prirarix.whistle.module.contact.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the receivers of a notice to relay (extra msg_id): the school's top organisations and
 * users, several at a time. The choice goes to the SelectionManager and the screen ends with
 * RESULT_OK; its token lists the ids of the chosen organisations and users.
 */
public class SelectUserActivity extends IphoneTitleBarActivity {
    private final List<BaseOrgBean> items = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<String> orgIds = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.select_receiver);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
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

        ApiClient.getInstance().getOrgInfo("-1", null, new HttpCallback<DataObject<OrgTreeBean>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<OrgTreeBean>> response) {
                super.onSuccess(response);
                OrgTreeBean tree = response.data.getData();
                if (tree.getOrg() != null) {
                    items.addAll(tree.getOrg());
                    for (BaseOrgBean org : tree.getOrg()) {
                        orgIds.add(org.getId());
                    }
                }
                if (tree.getUser() != null) {
                    items.addAll(tree.getUser());
                }
                for (BaseOrgBean item : items) {
                    names.add(item.getName());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void confirm() {
        List<String> orgs = new ArrayList<>();
        List<String> users = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (listView.isItemChecked(i)) {
                String id = items.get(i).getId();
                (orgIds.contains(id) ? orgs : users).add(id);
            }
        }
        if (orgs.isEmpty() && users.isEmpty()) {
            showToast(getString(R.string.select_receiver));
            return;
        }
        Map<String, List<String>> receiver = new HashMap<>();
        if (!orgs.isEmpty()) {
            receiver.put("org", orgs);
        }
        if (!users.isEmpty()) {
            receiver.put("user", users);
        }
        SelectionManager manager = application.getSelectionManager();
        manager.receiverJson = WhistleUtils.gson.toJson(receiver);
        List<String> ids = new ArrayList<>(orgs);
        ids.addAll(users);
        manager.relayToken = TextUtils.join(",", ids);
        SelectionManager.relayParam = "";
        setResult(RESULT_OK);
        finish();
    }
}
