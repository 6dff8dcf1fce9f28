// Stand-in for the OPPO (heytap mcssdk) push SDK's CommandMessage.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

/**
 * A command message and its content.
 */
public class CommandMessage implements Serializable {
    private String content;

    public CommandMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
