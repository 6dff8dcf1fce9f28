// Stand-in for the Xiaomi MiPush SDK's MiPushMessage: a pushed message.
package com.xiaomi.mipush.sdk;

/**
 * A pushed message and its content.
 */
public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
