/*
 * Builds its form in code: title and text fields, a button that opens SelectUserActivity, and a
 * send button. onActivityResult copies the chosen receivers from the application's
 * SelectionManager into fields and clears the manager. send checks the form, wraps the text in a
 * JSON content object and passes everything to ApiClient.sendNoticeMessage; the screen closes only
 * on success.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.SelectUserActivity;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a notice: a title and a text, sent at once (m=authority&a=sendAuthMsgInfo) to the
 * receivers picked in SelectUserActivity, signed with the user's name. ApiClient keeps it in the
 * sent list.
 */
public class NoticePublishActivity extends IphoneTitleBarActivity {
    private EditText titleView;
    private EditText contentView;
    private Button receiverView;
    /**
     * Comma-separated token of the chosen receivers; it stays null until a selection returns, and
     * send refuses to go on while it is empty.
     */
    private String receiverToken;
    /**
     * Receiver details from the same selection, sent together with the token.
     */
    private String receiverJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.notice_publish);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(this);
        titleView.setHint(R.string.notice_title_hint);
        root.addView(titleView);
        contentView = new EditText(this);
        contentView.setHint(R.string.notice_content_hint);
        contentView.setMinLines(4);
        root.addView(contentView);
        receiverView = new Button(this);
        receiverView.setText(R.string.select_receiver);
        receiverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1001 is the one onActivityResult matches.
                startActivityForResult(new Intent(NoticePublishActivity.this, SelectUserActivity.class), 1001);
            }
        });
        root.addView(receiverView);
        Button send = new Button(this);
        send.setText(R.string.notice_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            SelectionManager manager = application.getSelectionManager();
            receiverToken = manager.getRelayToken();
            receiverJson = manager.getReceiverJson();
            // The selection lives in the shared manager, so it is copied into fields first and
            // then cleared, leaving the manager empty for the next pick.
            manager.clear();
            // The count is the number of comma-separated parts, so a token "a,b,c" shows 3.
            receiverView.setText(getString(R.string.select_receiver) + "（" + receiverToken.split(",").length + "）");
        }
    }

    private void send() {
        String title = titleView.getText().toString().trim();
        String text = contentView.getText().toString().trim();
        // Title and text must both be non-blank after trimming.
        if (title.isEmpty() || text.isEmpty()) {
            showToast(getString(R.string.notice_fill_title_content));
            return;
        }
        if (TextUtils.isEmpty(receiverToken)) {
            showToast(getString(R.string.select_receiver));
            return;
        }
        UserBean user = application.getCurrentUser();
        Map<String, Object> content = new HashMap<>();
        // The content becomes JSON such as {"message":["text"],"signature":"name"}, with the text
        // as a one-element list.
        content.put("message", Collections.singletonList(text));
        content.put("signature", user.getName());
        HttpCallback callback = new HttpCallback(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2 response) {
                showToast(getString(R.string.notice_send_success));
                finish();
            }
        };
        // The fail message is set on the callback before the request starts.
        callback.setFailMessage(R.string.notice_send_failed);
        try {
            // The content JSON and the title are URL-encoded as UTF-8, and the time is Unix
            // seconds: 1,700,000,000,123 ms gives "1700000000". The other arguments are fixed
            // values.
            ApiClient.getInstance().sendNoticeMessage(user.getUser_id(), title,
                    URLEncoder.encode(WhistleUtils.gson.toJson(content), "utf-8"), URLEncoder.encode(title, "utf-8"),
                    Long.toString(System.currentTimeMillis() / 1000), "1", receiverToken, receiverJson, "0", "0", "",
                    "", "0", "", callback);
        } catch (Exception e) {
            // The exception is only logged; no toast is shown and the screen stays open.
            e.printStackTrace();
        }
    }
}
