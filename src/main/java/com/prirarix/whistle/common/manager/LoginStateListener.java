package com.prirarix.whistle.common.manager;

/**
 * Told how a sign-out (or sign-in) step ended.
 */
public interface LoginStateListener {
    void onSuccess();

    void onFailure();
}
