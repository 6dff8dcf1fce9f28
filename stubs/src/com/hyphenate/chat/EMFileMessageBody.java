// Stand-in for the Easemob/Hyphenate IM SDK's EMFileMessageBody: the file of an image or voice message.
package com.hyphenate.chat;

/**
 * A message body that carries a file: its copy on this device and, once sent, its address on the
 * IM server. A received file is fetched when its message arrives.
 */
public abstract class EMFileMessageBody extends EMMessageBody {

    /** Where fetching a received file stands. */
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    String localUrl;
    String remoteUrl;
    EMDownloadStatus downloadStatus = EMDownloadStatus.SUCCESSED;

    EMFileMessageBody(String localUrl, String remoteUrl) {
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
