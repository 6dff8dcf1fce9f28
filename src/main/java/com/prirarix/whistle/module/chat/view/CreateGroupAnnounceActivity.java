/*
 * Form for composing a group announcement with a title, content and an optional image. A shared
 * text watcher updates both character counters and enables Send only when both trimmed fields are
 * non-empty. Picking an image goes through the image picker, whose callback sets imagePath and the
 * preview. Send uploads the image with FileUploadRequest, then flatMaps the returned key into an
 * AnnounceAddRequest for the "groupId" extra; success returns RESULT_OK. Back with unsent text
 * asks for confirmation, and a receiver closes the screen when the group is destroyed or the user
 * is removed.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMError;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.http.AnnounceAddRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.FileUploadRequest;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

public class CreateGroupAnnounceActivity extends IphoneTitleBarActivity{

    EditText titleEdit;
    EditText contentEdit;
    ImageView addImageButton;
    ImageView deleteImageButton;
    TextView titleCountView;
    TextView contentCountView;
    View sendButton;

    /**
     * "" means no image. CreateGroupAnnounceImageCallback sets it, the delete button clears it,
     * and Send copies it at tap time.
     */
    String imagePath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_announce_layout);
        setIphoneTitle(R.string.core_announce_edit);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        addImageButton = (ImageView) findViewById(R.id.iv_btn_add_image);
        deleteImageButton = (ImageView) findViewById(R.id.iv_delete_image_btn);
        titleCountView = (TextView) findViewById(R.id.tv_title_count);
        contentCountView = (TextView) findViewById(R.id.tv_content_count);
        initListener();

        // Drops any initial focus once the views are set up.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }

        BroadcastUtils.register(receiver, "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_emgroup_user_removed");
    }

    /**
     * Shared click handler for the add and delete image buttons. Deleting resets the placeholder
     * icon and hides itself.
     */
    void imageOnClick(View v){
        switch (v.getId()){
            case R.id.iv_btn_add_image:
                pickImage();
                break;
            case R.id.iv_delete_image_btn:
                imagePath = "";
                addImageButton.setImageResource(R.drawable.icon_add_notice);
                deleteImageButton.setVisibility(View.GONE);
                break;
        }
    }

    // 选择一张图片作为公告配图
    private void pickImage(){
        // The picked result goes to CreateGroupAnnounceImageCallback, which writes imagePath and
        // the preview back into this activity.
        WhistleApplication.getInstance().imagePicker.pickImages(this, 1, false, null,
                new CreateGroupAnnounceImageCallback(this));
    }

    private void initListener(){
        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageOnClick(v);
            }
        };
        addImageButton.setOnClickListener(imageClickListener);
        deleteImageButton.setOnClickListener(imageClickListener);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null){
                    return;
                }else {
                    // Tells the two fields apart by Editable identity. Counters show the untrimmed
                    // length, so "  hi" shows 4.
                    if (s == titleEdit.getEditableText()){
                        titleCountView.setText(s.toString().length()+"");
                    }else {
                        contentCountView.setText(s.toString().length()+"");
                    }
                }
                // The enable rule uses trimmed text, so a title of only spaces keeps Send
                // disabled. sendButton comes from createRightView and must exist before typing
                // starts.
                boolean hasTitle = !TextUtils.isEmpty(titleEdit.getText().toString().trim());
                boolean hasContent = !TextUtils.isEmpty(contentEdit.getText().toString().trim());
                sendButton.setEnabled(hasTitle && hasContent);
            }
        };
        titleEdit.addTextChangedListener(textWatcher);
        contentEdit.addTextChangedListener(textWatcher);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_emgroup_destroy".equals(intent.getAction())
                    ||"com.prirarix.whistle.action_emgroup_user_removed".equals(intent.getAction())){
                String groupID = intent.getExtras().getString("groupId");
                Intent it = getIntent();
                String targetGroupId = it.getStringExtra("groupId");
                // Compares with the "groupId" extra this screen was opened with; other groups are
                // ignored.
                if (targetGroupId.equals(groupID)) {
                    finish();
                }
            }
        }
    };

    /**
     * Confirming discards the text and finishes; cancel has no action.
     */
    private void showDiscardDialog(){
        WhistleUtils.showConfirmDialog(this, getString(R.string.tips), getString(R.string.core_announce_edit_save_tips),
                getString(R.string.confirm), getString(R.string.cancel), false, new ContinuousClickListener(333) {
                    @Override
                    public void onContinuousClick(View v) {
                        finish();
                    }
                }, null, 0);
    }

    @Override
    public void onBackPressed() {
        // With both fields blank, back behaves normally; otherwise it asks before discarding.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) && TextUtils.isEmpty(contentEdit.getText().toString().trim())){
            super.onBackPressed();
        }else {
            showDiscardDialog();
        }
    }

    @Override
    protected View createLeftView() {
        View leftView = generateDefaultLeftView();
        leftView.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View v) {
                if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) && TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                    finish();
                }else {
                    showDiscardDialog();
                }
            }
        });
        return leftView;
    }

    @Override
    protected View createRightView() {
        sendButton = generateTextRightView(R.string.core_announce_send);
        sendButton.setOnClickListener(new ContinuousClickListener(){

            @Override
            public void onContinuousClick(View v) {
                // Proceeds only when the network check passes, and puts the screen in its loading
                // state first.
                if (WhistleUtils.checkNetwork(CreateGroupAnnounceActivity.this, true)){
                    setLoadingViewState(1);
                    // Title, content and image path are captured at tap time, so edits during the
                    // upload do not change what is sent. The text is sent untrimmed.
                    final String title = titleEdit.getText().toString();
                    final String content = contentEdit.getText().toString();
                    final String imagePath = CreateGroupAnnounceActivity.this.imagePath;
                    Observable.create(new FileUploadRequest(imagePath,CreateGroupAnnounceActivity.this))
                            .flatMap(new Function<String, ObservableSource<DataObject<Object>>>() {
                                @Override
                                public ObservableSource<DataObject<Object>> apply(String uploadedKey) throws Exception {
                                    // A null or empty upload key becomes "", so the announcement
                                    // is created without an image.
                                    uploadedKey = TextUtils.isEmpty(uploadedKey) ? "" : uploadedKey;
                                    String groupId = getIntent().getStringExtra("groupId");
                                    return Observable.create(new AnnounceAddRequest(groupId,title,content,uploadedKey));
                                }
                            })
                            .subscribe(new DisposableObserver<DataObject<Object>>(){

                        @Override
                        public void onNext(DataObject<Object> statusResult) {
                            // Status 0 means success: the last title and content are remembered
                            // and the screen closes with RESULT_OK, so the list reloads.
                            // Permission and invalid-user codes get specific messages, and other
                            // codes show the server's message. The loading state is cleared on
                            // both paths.
                            if(statusResult.isOk()){
                                application.mTemplateData.setLastAnnounceTitle(title);
                                application.mTemplateData.setLastAnnounceContent(content);
                                dismissLoadingView();
                                setResult(RESULT_OK);
                                finish();
                            }else{
                                if(statusResult.getStatus() == EMError.GROUP_PERMISSION_DENIED){
                                    showToast(R.string.group_member_forbidden_to_send_announce);
                                }else if(statusResult.getStatus() == EMError.INVALID_USER_NAME){
                                    showToast(R.string.group_forbidden_to_send_announce);
                                }else{
                                    showToast(statusResult.getMsg());
                                }
                                dismissLoadingView();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An IOException shows the plain server error; any other failure shows
                            // the error with code "1". Loading is cleared in both cases.
                            if(e instanceof IOException){
                                showToast(getResources().getString(R.string.server_error));
                            }else{
                                showToast(getResources().getString(R.string.server_error_with_code,"1"));
                            }
                            dismissLoadingView();
                        }

                                @Override
                                public void onComplete() {

                                }
                    });
                }
            }
        });
        // Send starts disabled and is enabled only by the text watcher.
        sendButton.setEnabled(false);
        return sendButton;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(receiver);
    }
}
