// Stand-in for the Easemob/Hyphenate IM SDK's EMMessageBody: the content of a message.
package com.hyphenate.chat;

/**
 * The content of a message; each message type has its own kind.
 */
public abstract class EMMessageBody {
}
