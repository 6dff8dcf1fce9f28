// Stand-in for the Alibaba feedback SDK's FeedbackAPI: records the extra info and the opening of
// the feedback page (the vendor's page itself can't be had).
package com.alibaba.sdk.android.feedback.impl;

import org.json.JSONObject;

/**
 * Feedback entry point; the last extra info and the number of openings are kept for inspection.
 */
public class FeedbackAPI {
    public static JSONObject appExtInfo;
    public static int openCount;

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        openCount++;
    }
}
