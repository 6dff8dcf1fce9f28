// Stand-in for the Easemob/Hyphenate IM SDK's EMError: the error codes the app and the stand-in use.
package com.hyphenate;

/**
 * Error codes passed to {@link EMCallBack#onError} and carried by HyphenateException. 202 and 204
 * are the statuses the IM server stand-in answers for a wrong password and an unknown user.
 */
public class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_NOT_FOUND = 204;
    public static final int SERVER_NOT_REACHABLE = 300;
    public static final int GROUP_PERMISSION_DENIED = 603;
}
