/*
 * Starts with an empty list and runs a NoticeListTask on the notice manager's work thread. Its
 * listener turns each loaded notice into a "title\ntext" row and refreshes the adapter. The
 * reset-and-broadcast call runs right after the task is handed to the work thread, without waiting
 * for it to finish.
 */
package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.manager.NoticeListTask;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The system messages, newest first, each as its title and text. Opening the list marks them all
 * read.
 */
public class SystemMessagesActivity extends IphoneTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.system_messages);
        final List<String> rows = new ArrayList<>();
        // rows is the adapter's own backing list, so adding to it and calling notifyDataSetChanged
        // updates the view.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);

        NoticeManager noticeManager = application.noticeManager;
        noticeManager.runOnWorkThread(new NoticeListTask(noticeManager, 0, new NoticeManager.NoticeListListener() {
            @Override
            public void onNoticesLoaded(int total, List<NoticeBean> notices) {
                for (NoticeBean notice : notices) {
                    NoticeContentBean content = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
                    // Only the first entry of the message list is shown; missing content or a
                    // missing list gives empty text.
                    String text = content == null || content.getMessage() == null ? "" : content.getMessage().get(0);
                    rows.add(notice.getTitle() + "\n" + text);
                }
                adapter.notifyDataSetChanged();
            }
        }));
        noticeManager.resetSystemNoticeAndBroadcast();
    }
}
