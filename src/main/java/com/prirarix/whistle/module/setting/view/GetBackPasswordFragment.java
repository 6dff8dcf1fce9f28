/*
 * Renders and submits one step of password recovery. Both steps inflate the same layout and hide
 * the fields they do not use. Step 1 posts the account; on success it records the account on the
 * host activity and pushes a step-2 fragment onto the back stack. Step 2 validates the new
 * password, posts it with the code and account, marks the host verified and closes it. The host
 * activity holds the shared state: stuNum, accountName, actLoadingView, fragmentManager and
 * containerId.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.ValidateUtils;

import java.util.HashMap;

/**
 * One step of password recovery in {@link GetBackPasswordActivity}. Step 1 takes the account and
 * has a code sent to its bound phone; step 2 takes that code and the new password and resets it.
 */
public class GetBackPasswordFragment extends Fragment implements View.OnClickListener {
    private int step;
    private EditText accountInput;
    private EditText codeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * The framework recreates fragments through the no-argument constructor and then restores the
     * saved arguments, so the step read in onCreateView is the one the fragment was created with.
     */
    public GetBackPasswordFragment() {
        this(1);
    }

    public GetBackPasswordFragment(int step) {
        Bundle args = new Bundle();
        args.putInt("step", step);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The step is read from the arguments, not kept from the constructor, because only the
        // arguments survive recreation; 1 is the fallback.
        step = getArguments().getInt("step", 1);
        GetBackPasswordActivity host = (GetBackPasswordActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_get_back_pwd_step, container, false);
        accountInput = (EditText) view.findViewById(R.id.et_account);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        newPasswordInput = (EditText) view.findViewById(R.id.et_new_pwd);
        confirmPasswordInput = (EditText) view.findViewById(R.id.et_verify_pwd);
        TextView hint = (TextView) view.findViewById(R.id.tv_hint);
        TextView next = (TextView) view.findViewById(R.id.btn_next);
        if (step == 1) {
            // Step 1 pre-fills the account with the host's stuNum.
            accountInput.setText(host.stuNum);
            hint.setText(R.string.find_pwd_step1_hint);
            next.setText(R.string.find_pwd_send_code);
            codeInput.setVisibility(View.GONE);
            newPasswordInput.setVisibility(View.GONE);
            confirmPasswordInput.setVisibility(View.GONE);
        } else {
            accountInput.setVisibility(View.GONE);
            // The hint names the account confirmed in step 1, which the host keeps as accountName.
            hint.setText(getString(R.string.find_pwd_step2_hint, host.accountName));
            next.setText(R.string.find_pwd_reset);
        }
        next.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final GetBackPasswordActivity host = (GetBackPasswordActivity) getActivity();
        HashMap<String, String> params = new HashMap<String, String>();
        if (step == 1) {
            final String account = accountInput.getText().toString().trim();
            if (account.isEmpty()) {
                MessageToast.showResId(host, R.string.find_pwd_step1_hint);
                return;
            }
            params.put("student_number", account);
            send("m=user&a=sendFindPwdCode", params, new HttpCallback<DataObject<Object>>(host.actLoadingView) {
                @Override
                public void onSuccess(HttpResponse2<DataObject<Object>> response) {
                    // The trimmed account is stored on the host before moving on, because the
                    // step-2 fragment reads it for both its hint and its request.
                    host.accountName = account;
                    // addToBackStack lets Back return to step 1, and the left title changes to
                    // "previous step" to match.
                    host.fragmentManager.beginTransaction().replace(host.containerId, new GetBackPasswordFragment(2))
                            .addToBackStack(null).commit();
                    host.setLeftTitle(R.string.previous_step);
                }
            });
        } else {
            String newPassword = newPasswordInput.getText().toString();
            // The password rule is checked before the confirmation match, so a password that
            // breaks the rule gets the rule hint even if the two entries differ.
            if (!ValidateUtils.isPasswordValid(newPassword)) {
                MessageToast.showResId(host, R.string.change_pwd_error_hint_rule);
            } else if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
                MessageToast.showResId(host, R.string.confirm_pwd_not_equal_new_pwd);
            } else {
                params.put("student_number", host.accountName);
                params.put("code", codeInput.getText().toString().trim());
                // Only the new password is sent; the confirmation field is used only for the local
                // match.
                params.put("newPass", newPassword);
                send("m=user&a=resetUserPass", params, new HttpCallback<DataObject<Object>>(host.actLoadingView) {
                    @Override
                    public void onSuccess(HttpResponse2<DataObject<Object>> response) {
                        host.verified = true;
                        MessageToast.showResId(host, R.string.find_pwd_succeed);
                        host.finish();
                    }
                });
            }
        }
    }

    private static void send(String query, HashMap<String, String> params, HttpCallback<DataObject<Object>> callback) {
        // Both steps use this helper: a POST with request code 100061, the given query and
        // parameters, the response parsed as DataObject<Object>, and a callback bound to the
        // host's loading view.
        HttpExecutor.execute(new HttpResponse2<DataObject<Object>>(100061, query, params, callback,
                new TypeToken<DataObject<Object>>() {}.getType(), HttpRequest.HttpMethod.POST, true));
    }
}
