package com.prirarix.whistle.common.listener;

import android.view.View;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * A click that needs a signed-in user: onLoginReady runs when someone is signed in, otherwise the
 * user is told to sign in.
 */
public abstract class LoginClickListener implements View.OnClickListener {

    public abstract void onLoginReady();

    @Override
    public void onClick(View v) {
        if (WhistleUtils.checkLogin(v.getContext(), true)) {
            onLoginReady();
        }
    }
}
