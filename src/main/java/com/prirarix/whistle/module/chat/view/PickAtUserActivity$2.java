/*
 * Click handler built for each member row: it caches the chosen user under their user id in
 * noticeManager, returns the user's jid as the "userJid" extra with result code -1 (RESULT_OK),
 * then closes the picker.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.common.entity.OrgUserBean;

final class PickAtUserActivity$2 implements android.view.View.OnClickListener {
    final PickAtUserActivity activity;
    final OrgUserBean     user;

    PickAtUserActivity$2(PickAtUserActivity activity, OrgUserBean user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        activity.application.noticeManager.cacheUserInfo(user.getUser_id(), user);
        Intent result = new Intent();
        result.putExtra("userJid", user.getJid());
        activity.setResult(-1, result);
        activity.finish();
    }
}
