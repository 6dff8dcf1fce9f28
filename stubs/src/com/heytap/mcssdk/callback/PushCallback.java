// Stand-in for the OPPO (heytap mcssdk) push SDK's PushCallback: the result of registering.
package com.heytap.mcssdk.callback;

/**
 * Hears the registration result: code 0 with the registration id on success.
 */
public interface PushCallback {
    void onRegister(int responseCode, String registerId);
}
