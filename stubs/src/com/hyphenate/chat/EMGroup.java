// Stand-in for the Easemob/Hyphenate IM SDK's EMGroup: one IM group (members added as callers need them).
package com.hyphenate.chat;

/**
 * One IM group.
 */
public class EMGroup {
}
