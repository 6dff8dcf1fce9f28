package com.prirarix.whistle.module.chat.view;

import android.app.Activity;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Opens the signed-in user's own profile.
 */
final class OwnerProfileGetter {
    final Activity activity;

    OwnerProfileGetter(Activity activity) {
        this.activity = activity;
    }

    /** With hideUserInfo the profile leaves out the contact details. */
    void start(boolean hideUserInfo) {
        WhistleUtils.openUserDetail(activity, WhistleApplication.getInstance().getCurrentUser(), hideUserInfo ? 1 : 0);
    }
}
