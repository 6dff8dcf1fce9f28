/*
 * Click handler that calls a phone number, or offers a choice when there are several. It is built
 * either from a raw number list or from a UserBean. Built from a user, a click first shows a
 * loading dialog and asks the server through checkCallPermission. Only a successful reply reaches
 * the same showPhoneList step that the list-only form runs at once. A failed reply shows either a
 * tip dialog or the server message.
 */
package com.prirarix.whistle.common.listener;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.CallPopupUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;

/**
 * 进行拨打电话的操作.
 */
public class PhoneCallClickListener implements View.OnClickListener {

    /**
     * Chooses whether a click goes through the server permission check (true) or straight to the
     * number list (false).
     */
    private boolean hasUser;
    private UserBean user;
    /**
     * Numbers to offer; showPhoneList reads only its size and, for a single entry, element 0.
     */
    private List<String> phoneList;
    private List<Integer> phoneIconList;
    private Activity activity;

    /**
     * List-only form: no user is kept, so clicks never contact the server.
     */
    public PhoneCallClickListener(List<String> phoneList, List<Integer> phoneIconList, Activity activity) {
        super();
        this.phoneList = phoneList;
        this.phoneIconList = phoneIconList;
        this.activity = activity;
        this.hasUser = false;
    }
    
    /**
     * user must be non-null here, because its phone lists are read at construction.
     */
    public PhoneCallClickListener(UserBean user, Activity activity) {
        this.phoneList = user.getPhoneList();
        this.phoneIconList = user.getPhoneIconList();
        this.activity = activity;
        this.hasUser = true;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (hasUser) {
            // With a missing user or an empty user id the click does nothing: no dialog, no
            // request.
            if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                final Dialog loadingDialog = WhistleUtils.showLoadingDialog(activity,
                        activity.getResources().getString(R.string.loading_dialog_init_msg), false);
                loadingDialog.show();
                ApiClient.getInstance().checkCallPermission(user.getUser_id(), new HttpCallback() {
                    
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        // The loading dialog is dismissed before branching, so it closes on
                        // success and on both failure paths.
                        DataObject result = (DataObject) response.data;
                        loadingDialog.dismiss();
                        if (result.isOk()) {
                            showPhoneList();
                        } else {
                            // Status 92001 gets a fixed title and description in a non-cancelable
                            // tip dialog; any other failure status shows the server's own message
                            // as a toast.
                            if (92001 == result.getStatus()) {
                                WhistleUtils.showTipDialog(activity, activity.getResources().getString(R.string.core_out_auth_call_title), activity
                                        .getResources().getString(R.string.core_out_auth_call_des), activity.getResources().getString(
                                        R.string.ok_ok), false, null);
                            } else {
                                MessageToast.showText(result.getMsg());
                            }
                        }
                    }
                });
            }
        } else {
            showPhoneList();
        }
    }
    
    /**
     * One number dials directly, more than one opens a popup with the numbers and their icons, and
     * an empty list does nothing.
     */
    private void showPhoneList() {
        if (phoneList.size() == 1) { //单个号码，直接弹出拨打框
            CallPopupUtils.dialNumber(activity, phoneList.get(0));
        } else if (phoneList.size() > 1) { //多个号码，则弹出选择菜单
            CallPopupUtils.showCallPopup(activity, phoneList, phoneIconList);
        }
    }
}
