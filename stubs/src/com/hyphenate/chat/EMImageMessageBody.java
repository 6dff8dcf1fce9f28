// Stand-in for the Easemob/Hyphenate IM SDK's EMImageMessageBody: the picture of an image message.
package com.hyphenate.chat;

/**
 * The picture of an image message: the file on this device and, once sent, its address on the IM
 * server.
 */
public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;
    String remoteUrl;

    EMImageMessageBody(String localUrl, String remoteUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
