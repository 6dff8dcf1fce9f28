// Stand-in for Huawei's HMS Agent GetTokenHandler: the result of asking for a push token.
package com.huawei.android.hms.agent.push.handler;

/**
 * Hears the result code of HMSAgent.Push.getToken (0 is success); the token itself reaches the
 * app's PushReceiver.onToken.
 */
public interface GetTokenHandler {
    void onResult(int rst);
}
