// Stand-in for the OPPO (heytap mcssdk) push SDK's AppMessage.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

/**
 * An app (notification) message and its content.
 */
public class AppMessage implements Serializable {
    private String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
