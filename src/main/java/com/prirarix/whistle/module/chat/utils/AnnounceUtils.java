/*
 * Empty final class with no members.
 */
package com.prirarix.whistle.module.chat.utils;

public final class AnnounceUtils {
}
