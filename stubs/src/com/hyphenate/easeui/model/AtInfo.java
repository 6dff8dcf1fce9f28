// Stand-in for the EaseUI chat-UI library's AtInfo: one user mentioned with "@" in a group message.
package com.hyphenate.easeui.model;

/**
 * One @-mentioned user: the name that follows "@" in the text. Saved with the draft as JSON.
 */
public class AtInfo {
    public String name;

    public AtInfo(String name) {
        this.name = name;
    }
}
