// Stand-in for the vivo push SDK's UPSNotificationMessage: a tapped notification.
package com.vivo.push.model;

/**
 * A notification that the user tapped.
 */
public class UPSNotificationMessage {
}
