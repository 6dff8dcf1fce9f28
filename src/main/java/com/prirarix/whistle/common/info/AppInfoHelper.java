/*
 * Supplies fixed app settings, query strings and version names, and opens the feedback screen with
 * hidden details about the user. openFeedback first checks the network through WhistleUtils, then
 * builds the hidden info with buildHiddenInfo and hands it to FeedbackAPI before opening the
 * feedback activity. buildHiddenInfo reads shared state from the WhistleApplication singleton: the
 * current user and the domain when someone other than the default user is set, otherwise the cloud
 * configuration. Every other method returns a constant.
 */
package com.prirarix.whistle.common.info;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.history.ApiService;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import org.json.JSONObject;

/**
 * Instance methods here can be overridden by subclasses to change these values, while the static
 * ones cannot.
 */
public class AppInfoHelper {
    private static final String TAG = AppInfoHelper.class.getSimpleName();
    protected ApiService service;

    public ApiService getService() {
        return null;
    }

    public String getAppName() {
        return "new_Whistle";
    }

    public static String getKeyName() {
        return "whistlekey";
    }

    public static boolean isLegacyMode() {
        return false;
    }

    /**
     * Returns a query fragment that begins with "?" and ends with an empty a= parameter, whereas
     * getConfInfoPath returns a full path that already carries m=confInfo.
     */
    public String getConfInfoQuery() {
        return "?m=confInfo&a=";
    }

    /**
     * Unlike getConfInfoQuery, this fragment has no leading "?", so the caller must supply the
     * separator.
     */
    public static String getSearchOrgQuery() {
        return "m=orginfo&a=searchUsrOrOrgInfo";
    }

    public static boolean isGuestMode() {
        return false;
    }

    public static boolean isOfflineMode() {
        return false;
    }

    public boolean isSchoolEdition() {
        return false;
    }

    public static boolean isTestEnv() {
        return false;
    }

    public static boolean isGrayRelease() {
        return false;
    }

    public static boolean isPrivateCloud() {
        return false;
    }

    public static boolean isEnabledByDefault() {
        return true;
    }

    public String getConfInfoPath() {
        return "/whistlenew/index.php?m=confInfo";
    }

    /**
     * 打开反馈界面
     *
     * @param context
     */
    public static void openFeedback(Context context) {
        // When the network check fails nothing else happens and no feedback screen is opened.
        if (WhistleUtils.checkNetwork(context, true)) {
            // The extra info is logged and set before openFeedbackActivity, so the screen opens
            // with it already attached.
            JSONObject extraInfo = buildHiddenInfo();
            LogUtils.log(TAG, "set hidden info :" + extraInfo.toString());
            FeedbackAPI.setAppExtInfo(extraInfo);
            FeedbackAPI.openFeedbackActivity();
        }
    }

    /**
     * 构建反馈隐藏信息
     *
     * @return JSONObject
     */
    public static JSONObject buildHiddenInfo() {
        JSONObject infoObj = new JSONObject();
        // Compares by reference with UserBean.getDefaultUser(), so only the exact default instance
        // goes to the school branch; any other user object, even one with equal data, takes this
        // branch.
        if(WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser()) {
            UserBean userData = WhistleApplication.getInstance().getCurrentUser();
            String username = userData.getName();
            String email = userData.getEmail();
            String phoneNum = userData.getCelphone();
            String jid = userData.getJid();
            String landline = userData.getLandline();

            JSONObject eduObj = new JSONObject();
            // Each field is added only when non-empty; TextUtils.isEmpty treats null and "" alike,
            // so a user with just an email yields an object holding only "email".
            if (!TextUtils.isEmpty(username)) {
                JsonUtils.put(eduObj, "name", username);
            }
            if (!TextUtils.isEmpty(email)) {
                JsonUtils.put(eduObj, "email", email);
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                JsonUtils.put(eduObj, "phone", phoneNum);
            }
            if (!TextUtils.isEmpty(jid)) {
                JsonUtils.put(eduObj, "jid", jid);
            }
            if (!TextUtils.isEmpty(landline)) {
                JsonUtils.put(eduObj, "landline", landline);
            }
            // The domain comes from the application rather than the user and is read twice, once
            // to test it and once to store it.
            if (!TextUtils.isEmpty(WhistleApplication.getInstance().getDomain())) {
                JsonUtils.put(eduObj, "domain", WhistleApplication.getInstance().getDomain());
            }
            // hidden_info is attached only when at least one key was added, so a user with every
            // field empty gives an empty result.
            if (eduObj.keys().hasNext()) {
                JsonUtils.put(infoObj, "hidden_info", eduObj);
            }
        } else {
            // For the default user, the school name and domain come from cloudConfig; if
            // cloudConfig is null the result stays empty.
            if (WhistleApplication.getInstance().cloudConfig != null) {
                CloudConfig cloudConfig = WhistleApplication.getInstance().cloudConfig;
                String schName = cloudConfig.getName();
                String schoolDomain = cloudConfig.getDomain();
                JSONObject schoolObj = new JSONObject();
                if (!TextUtils.isEmpty(schName)) {
                    JsonUtils.put(schoolObj, "schoolName", schName);
                }
                if (!TextUtils.isEmpty(schoolDomain)) {
                    JsonUtils.put(schoolObj, "domain", schoolDomain);
                }
                if (schoolObj.keys().hasNext()) {
                    JsonUtils.put(infoObj, "hidden_info", schoolObj);
                }
            }
        }
        // The returned object holds at most one key, hidden_info, and is {} when nothing was
        // found.
        return infoObj;
    }

    /**
     * Returns a fixed string rather than reading the installed package version.
     */
    public String getVersionName() {
        return "5.3.0";
    }

    /**
     * @return 5.10.0
     */
    public static String getVersion5_10_0() {
        // Each version getter returns a constant that matches its name, e.g. getVersion6_1_0 gives
        // "6.1.0".
        return "5.10.0";
    }

    public static String getVersion5_9_6() {
        return "5.9.6";
    }

    public static String getVersion6_0_4() {
        return "6.0.4";
    }

    public static String getVersion6_1_0() {
        return "6.1.0";
    }

    public static String getVersion6_4_0() {
        return "6.4.0";
    }
}
