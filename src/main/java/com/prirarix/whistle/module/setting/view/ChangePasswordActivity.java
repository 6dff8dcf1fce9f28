/*
 * Collects the current, new and confirmation passwords, checks them locally and posts a
 * password-change request whose result ChangePasswordActivity$3 handles. One TextWatcher keeps the
 * submit button enabled only while all three fields hold text. onClick runs the checks in a fixed
 * order before building the request. The keyboard is requested shortly after creation and hidden
 * again in finish.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.ApiClient$94;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.ValidateUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChangePasswordActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Package-visible, unlike the other inputs, and read by the delayed Runnable below.
     */
    EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private View submitButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.change_password_layout);
        setIphoneTitle(R.string.change_password);
		oldPasswordInput = (EditText) findViewById(R.id.et_change_pwd_old);
        // Posted 100 ms later on the main handler, so the keyboard request runs after onCreate has
        // returned rather than while the layout is still being set up.
        application.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				WhistleUtils.showSoftInput(ChangePasswordActivity.this, oldPasswordInput);
			}
		}, 100);
        newPasswordInput = (EditText) findViewById(R.id.et_change_pwd_new);
        confirmPasswordInput = (EditText) findViewById(R.id.et_change_pwd_verify);
        submitButton = findViewById(R.id.btn_change_pwd_ok);
        // Called once before any listener exists, so the button starts disabled while the fields
        // are empty.
        updateSubmitState();
        // One watcher serves all three fields. Any edit re-evaluates every field, so clearing any
        // single one disables the button again.
        TextWatcher watcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
            public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
            }
        };
        oldPasswordInput.addTextChangedListener(watcher);
        newPasswordInput.addTextChangedListener(watcher);
        confirmPasswordInput.addTextChangedListener(watcher);
        submitButton.setOnClickListener(this);
    }

    /**
     * Checks only for emptiness; the rule, match and old-versus-new checks wait for onClick. For
     * example, "a", "", "" leaves the button disabled.
     */
    final void updateSubmitState() {
        boolean flag = !TextUtils.isEmpty(oldPasswordInput.getText().toString()) &&
                       !TextUtils.isEmpty(newPasswordInput.getText().toString()) &&
                       !TextUtils.isEmpty(confirmPasswordInput.getText().toString());
        submitButton.setEnabled(flag);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        String oldPwdString = oldPasswordInput.getText().toString();
        String newPwdString = newPasswordInput.getText().toString();
        String confirmPwdString = confirmPasswordInput.getText().toString();
        // Checks stop at the first failure: the new password must pass ValidateUtils, then equal
        // the confirmation, then differ from the old one. Example: old "abc123" with new and
        // confirm both "abc123" passes the first two checks (if the rule accepts it) and stops
        // with the same-password message.
        if(!ValidateUtils.isPasswordValid(newPwdString)) {
            MessageToast.showResId(ChangePasswordActivity.this, R.string.change_pwd_error_hint_rule);
        }else {
             if(!newPwdString.equals(confirmPwdString)){
                MessageToast.createWithResId(ChangePasswordActivity.this, R.string.confirm_pwd_not_equal_new_pwd, Toast.LENGTH_SHORT).show();
            }else if(newPwdString.equals(oldPwdString)) {
                MessageToast.createWithResId(ChangePasswordActivity.this, R.string.old_pwd_equal_new_pwd, Toast.LENGTH_SHORT).show();
            }else {
                // Reached only when every check passes. The loading state is shown before the
                // request, and the callback built next is given the same loading view.
                setLoadingViewState(1);
                // The request carries the current user's id plus both passwords exactly as typed,
                // with no trimming.
                String aid = application.getCurrentUser().getUser_id();
                HttpCallback callback = new ChangePasswordActivity$3(this, actLoadingView);
                callback.setFailMessage(R.string.modify_fail);
                callback.dismissOnFinish = true;
                ApiClient apiClient = ApiClient.getInstance();
                HashMap<String, String> para = new HashMap<String, String>();
                para.put("aid", aid);
                para.put("oldPass", oldPwdString);
                para.put("newPass", newPwdString);

                // ApiClient$94 supplies the Type handed to HttpResponse2, along with request code
                // 100018, the orginfo/setUserPassInfo query, the parameters and the callback, and
                // the request is sent as a POST.
                Type type = new ApiClient$94(apiClient).getType();
                String requestParament = "m=orginfo&a=setUserPassInfo";
                HttpExecutor.execute(new HttpResponse2(100018, requestParament, para, callback,
                        type,
                        HttpRequest.HttpMethod.POST));
            }
        }

    }
    
    @Override
    public void finish() {
        // Hiding the keyboard here covers every exit, including the finish called by
        // ChangePasswordActivity$3 on success.
        WhistleUtils.hideSoftInput(this);
        super.finish();
    }
}
