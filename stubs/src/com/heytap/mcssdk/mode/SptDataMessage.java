// Stand-in for the OPPO (heytap mcssdk) push SDK's SptDataMessage.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

/**
 * A pass-through data message and its content.
 */
public class SptDataMessage implements Serializable {
    private String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
