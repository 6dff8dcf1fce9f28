// Stand-in for the Easemob/Hyphenate IM SDK's EMImageMessageBody: the picture of an image message.
package com.hyphenate.chat;

/**
 * The picture of an image message: the file on this device and, once sent, its address on the IM
 * server. The stand-in makes no separate thumbnail: the picture itself is the thumbnail.
 */
public class EMImageMessageBody extends EMFileMessageBody {

    EMImageMessageBody(String localUrl, String remoteUrl) {
        super(localUrl, remoteUrl);
    }

    public String thumbnailLocalPath() {
        return localUrl;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return downloadStatus;
    }
}
