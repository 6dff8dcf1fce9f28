// Stand-in for the Easemob/Hyphenate IM SDK's EMVoiceMessageBody: the recording of a voice message.
package com.hyphenate.chat;

/**
 * The recording of a voice message and its length in seconds.
 */
public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(String localUrl, String remoteUrl, int length) {
        super(localUrl, remoteUrl);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
