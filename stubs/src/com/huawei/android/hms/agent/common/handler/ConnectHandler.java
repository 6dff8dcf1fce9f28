// Stand-in for Huawei's HMS Agent ConnectHandler: the result of connecting to HMS.
package com.huawei.android.hms.agent.common.handler;

/**
 * Hears the result code of HMSAgent.connect (0 is success).
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
