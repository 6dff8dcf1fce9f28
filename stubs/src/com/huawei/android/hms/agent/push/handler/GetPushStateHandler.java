// Stand-in for Huawei's HMS Agent GetPushStateHandler: the result of asking for the push state.
package com.huawei.android.hms.agent.push.handler;

/**
 * Hears the result code of HMSAgent.Push.getPushState (0 is success).
 */
public interface GetPushStateHandler {
    void onResult(int rst);
}
