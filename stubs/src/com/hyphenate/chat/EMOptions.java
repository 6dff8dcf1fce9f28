// Stand-in for the Easemob/Hyphenate IM SDK's EMOptions: the client's settings.
package com.hyphenate.chat;

/**
 * IM client settings.
 */
public class EMOptions {
    private boolean autoLogin = true;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
