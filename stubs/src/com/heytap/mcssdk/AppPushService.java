// Stand-in for the OPPO (heytap mcssdk) push SDK's AppPushService: the app's service that receives
// push messages (newer OPPO push versions).
package com.heytap.mcssdk;

/**
 * Receives messages like {@link PushService}.
 */
public class AppPushService extends PushService {
}
