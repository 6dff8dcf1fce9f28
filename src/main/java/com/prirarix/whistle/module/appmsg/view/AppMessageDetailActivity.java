/*
 * Shows one app message and then marks it read everywhere it is counted. onCreate first finds the
 * message and fills the title, time and content views. Only after that does it set is_read in the
 * message database, cancel the message's notification, broadcast the read mark and have
 * NoticeManager refresh the app's entry and the unread count.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One app message: its title, time and text. The message comes as JSON (extra message) or by id
 * (msg_id, from a notification or a search result); opening it marks it read.
 */
public class AppMessageDetailActivity extends IphoneTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_msg_detail);
        NoticeManager noticeManager = application.noticeManager;
        String json = getIntent().getStringExtra("message");
        // A JSON message extra wins; without one the message is looked up by msg_id, and a null
        // result means it is gone, so the screen closes with a toast.
        NoticeBean message = TextUtils.isEmpty(json)
                ? noticeManager.findAppMessage(getIntent().getStringExtra("msg_id"))
                : WhistleUtils.gson.fromJson(json, NoticeBean.class);
        if (message == null) {
            showToast(getString(R.string.notice_is_deleted));
            finish();
            return;
        }
        setIphoneTitle(R.string.app_message);
        ((TextView) findViewById(R.id.tv_app_msg_title)).setText(message.getTitle());
        ((TextView) findViewById(R.id.tv_app_msg_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getSend_time())));
        // msg_content is itself a JSON string; a rich message shows only its first HTML entry, a
        // plain one joins its lines with newlines, so ["a","b"] shows as two lines.
        NoticeContentBean content = WhistleUtils.gson.fromJson(message.getMsg_content(), NoticeContentBean.class);
        TextView contentView = (TextView) findViewById(R.id.tv_app_msg_content);
        contentView.setText(content.isRichMessage() ? Html.fromHtml(content.getRich_message().get(0))
                : TextUtils.join("\n", content.getMessage()));
        // Needed for links in the HTML content to respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        noticeManager.messageDb.updateAppMessage(message.getMsg_id(), values);
        // The notification id is the message id as an int, so msg_id must parse as an integer or
        // this throws NumberFormatException.
        application.statusBarManager.cancelNotification(Integer.parseInt(message.getMsg_id()), 2);
        BroadcastUtils.send("com.prirarix.whistle.notice_mark_read", message.getMsg_id());
        noticeManager.refreshAppEntry(message.getApp_id());
        noticeManager.notifyUnreadCountChanged();
    }
}
