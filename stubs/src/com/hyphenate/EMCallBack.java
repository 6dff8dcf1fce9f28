// Stand-in for the Easemob/Hyphenate IM SDK's EMCallBack: the result callback of an IM call.
package com.hyphenate;

/**
 * Callback of an asynchronous IM call; the stand-in calls it on its worker thread.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
