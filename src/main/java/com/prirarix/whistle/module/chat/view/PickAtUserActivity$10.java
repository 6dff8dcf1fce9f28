package com.prirarix.whistle.module.chat.view;

import android.content.Intent;
import android.view.View;

import com.prirarix.whistle.R;

/**
 * The "@all" entry: hands back the all-members name in place of a jid and closes the picker.
 */
final class PickAtUserActivity$10 implements View.OnClickListener {
    final PickAtUserActivity activity;

    PickAtUserActivity$10(PickAtUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent result = new Intent();
        result.putExtra("userJid", activity.getString(R.string.all_member));
        activity.setResult(-1, result);
        activity.finish();
    }
}
