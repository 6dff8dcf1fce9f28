/*
 * Stand-in for the school picker of another module (com.weishao.school), which the app opens by
 * name. It lists the schools from the cloud config's school list and, on a choice, fetches that
 * school's config and goes on to (or back to) the login screen.
 */
package com.weishao.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.SchoolListCallback;
import com.prirarix.whistle.module.login.view.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Builds its list in code, filling schools and the adapter in the same order so that a row's
 * position indexes schools. A choice does nothing unless the fetched config reports ok. With the
 * from_login extra it returns RESULT_OK. Otherwise it opens LoginActivity with from_select_school
 * set. It finishes in both cases.
 */
public class SelectSchoolActivity extends Activity {
    private final List<GetSchoolListResultBean.SchoolItemInfo> schools = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择学校");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(schools.get(position));
            }
        });
        setContentView(list);
        ApiClient client = ApiClient.getInstance();
        client.getCloudConfig(new SchoolListCallback(client, new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                DataObject<GetSchoolListResultBean> result = (DataObject<GetSchoolListResultBean>) response.data;
                if (result.isOk()) {
                    for (GetSchoolListResultBean.SchoolItemInfo school : result.getData().getItems()) {
                        schools.add(school);
                        adapter.add(school.getName());
                    }
                }
            }
        }));
    }

    private void choose(GetSchoolListResultBean.SchoolItemInfo school) {
        ApiWrapper.fetchSchoolCloudConfig(school.getDomain()).subscribe(new Consumer<DataObject>() {
            @Override
            public void accept(DataObject result) {
                if (!result.isOk()) {
                    return;
                }
                if (getIntent().getBooleanExtra("from_login", false)) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent(SelectSchoolActivity.this, LoginActivity.class);
                    intent.putExtra("from_select_school", true);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
