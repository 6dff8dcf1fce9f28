package com.prirarix.whistle.module.chat.view;

import android.app.Activity;

import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Opens the profile of another user, known by a jid ("&lt;user id&gt;_&lt;suffix&gt;") or by a
 * plain user id; the profile screen loads the details itself.
 */
final class ProfileGetter {
    final Activity activity;
    final String name;
    final String id;

    ProfileGetter(Activity activity, String name, String id) {
        this.activity = activity;
        this.name = name;
        this.id = id;
    }

    /** With hideUserInfo the profile leaves out the contact details. */
    void start(boolean hideUserInfo) {
        UserBean user = new UserBean();
        user.setName(name);
        user.setUser_id(id.split("_")[0]);
        if (id.contains("_")) {
            user.setJid(id);
        }
        WhistleUtils.openUserDetail(activity, user, hideUserInfo ? 1 : 0);
    }
}
