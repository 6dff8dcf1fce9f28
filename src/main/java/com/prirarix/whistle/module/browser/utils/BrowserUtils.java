/*
 * Static helpers for the in-app browser. They open URLs with a system VIEW intent, copy the
 * current user's session key and ticket cookies into the WebView cookie store, and append signed
 * authentication parameters to URLs whose host matches an entry in the cloud config's auth list.
 * appendAuthParams relies on buildUserInfo, which serialises the current user, the organisation
 * path and a timestamp-based nonce into JSON through the private AppUser holder before encryption.
 * Every helper reads the user and configuration from the application singleton at call time, so
 * results follow whoever is current then.
 */
package com.prirarix.whistle.module.browser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.prirarix.baselib.util.EncryptUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppParamsBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.TGTBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrowserUtils {

    private static final String TAG = BrowserUtils.class.getSimpleName();

    /**
     * 是否为需要交给外部处理的URL
     */
    public static boolean isExternalUrl(String url) {
        return url.startsWith("mailto:")
                || url.startsWith("")
                || url.startsWith("")
                || (!url.startsWith("http")
                && !url.startsWith("https")
                && !url.startsWith("ftp")
                && url.contains("://"));
    }

    /**
     * 打开URL
     *
     * @param url 需要打开的URL
     */
    public static void openUrl(String url) {
        // Nothing is opened when no activity is on top, since the intent needs a context to start
        // from.
        Activity context = WhistleApplication.getInstance().topActivity;
        if (context != null) {
            openExternalUrl(context, url);
        }
    }

    /**
     * 使用外部浏览器打开
     *
     * @param url 指定url
     */
    public static void openExternalUrl(Context activity, String url) {
        // URLs containing op/ai/service open the in-app service chat instead of an external app.
        // This branch and the error dialog below cast the context, so they require an Activity.
        if (!TextUtils.isEmpty(url) && url.contains("op/ai/service")) {
            WhistleUtils.openServiceChat((Activity) activity, "admin", "智能客服", "boy", true);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK allows the start from a context outside an activity task stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "Activity not found : " + url);
            WhistleUtils.showTipDialog((Activity) activity, activity.getResources().getString(R.string.tips),
                    activity.getResources().getString(R.string.core_this_third_party_application_not_found),
                    activity.getResources().getString(R.string.ok_ok), false, null);
        }
    }

    /**
     * 同步Cookies
     *
     * @param url 同步Cookie所针对的URL
     */
    public static void syncCookies(String url) {
        WhistleApplication application = WhistleApplication.getInstance();

        UserBean userBean = application.getCurrentUser();
        // The shared default user gets an empty skey, so the session cookie is still written but
        // with an empty value.
        String skey = userBean == UserBean.getDefaultUser() ? ""
                : userBean.getSkey();
        LogUtils.debug(TAG, "getSkey is " + (TextUtils.isEmpty(skey) ? "empty" : "present"));

        // The sync manager instance has to be created here before getInstance().sync() at the end
        // can be called.
        CookieSyncManager.createInstance(application);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // 使用skey同步cookie
        String name = application.appInfo.getKeyName();

        String domain = "";
        // domain starts empty, so the host parsed from url is always the fallback domain; a
        // malformed URL leaves it empty.
        if (TextUtils.isEmpty(domain)) {
            try {
                URI uri = new URI(url);
                domain = uri.getHost();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // The session cookie is named by the app info key name and is set against the given URL,
        // not the parsed domain.
        cm.setCookie(url, name + "=" + skey);

        List<TGTBean> tgtBeanList = userBean.getTgtBeans();
        // With no ticket beans, only default domain and path attributes are written, and the empty
        // list makes the loop below do nothing.
        if (CollectionUtils.isEmpty(tgtBeanList)) {
            cm.setCookie(url, "domain=" + domain);
            cm.setCookie(url, "path=/");
            tgtBeanList = new ArrayList<>();
        }
        // Each ticket is set as name=value only when both parts are present. Its domain and path
        // follow, falling back to the URL host and /, and expires is added only when given.
        for (TGTBean bean : tgtBeanList) {
            if (!TextUtils.isEmpty(bean.getName()) && !TextUtils.isEmpty(bean.getValue())) {
                cm.setCookie(url, bean.getName() + "=" + bean.getValue());
            }
            if (!TextUtils.isEmpty(bean.getDomain())) {
                cm.setCookie(url, "domain=" + bean.getDomain());
            } else {
                cm.setCookie(url, "domain=" + domain);
            }
            if (!TextUtils.isEmpty(bean.getPath())) {
                cm.setCookie(url, "path=" + bean.getPath());
            } else {
                cm.setCookie(url, "path=/");
            }
            if (!TextUtils.isEmpty(bean.getExpires())) {
                cm.setCookie(url, "expires=" + bean.getExpires());
            }
        }

        // The sync pushes the cookies written above from memory to storage.
        CookieSyncManager.getInstance().sync();

        LogUtils.debug(TAG, "cookie get from cookieManager is present: " + !TextUtils.isEmpty(cm.getCookie(url)));
    }


    /*
     * 根据认证参数表，为匹配的第三方应用的URL添加认证参数
     * wpav代表加密算法版本
     */
    public static String appendAuthParams(String host, String url) {

        // The config list is folded into a map from host keyword to query name; a later entry with
        // the same host replaces an earlier one.
        Map<String, String> authMap = new HashMap<String, String>();
        WhistleApplication application = WhistleApplication.getInstance();
        List<AppParamsBean> appParamsBeans = application.cloudConfig.getAuthList();

        // With no auth entries, the URL comes back unchanged.
        if (CollectionUtils.isEmpty(appParamsBeans)) {
            return url;
        }

        for (AppParamsBean appParamsBean : appParamsBeans) {
            authMap.put(appParamsBean.getHost(), appParamsBean.getQuery());
        }

        Iterator iter = authMap.keySet().iterator();
        while (iter.hasNext()) {
            String keyWord = (String) iter.next();
            // Matching is by substring of host. Only the first matching keyword in HashMap
            // iteration order is used, because of the break below.
            if (host.contains(keyWord)) {

                // uri is parsed before wpav or wpat are appended, so the second wpav read below
                // sees only what the caller's URL carried.
                Uri uri = Uri.parse(url);
                String wpav = uri.getQueryParameter("wpav");

                if (TextUtils.isEmpty(wpav)) {
                    // The new parameters are joined with &, which requires url to already have a
                    // query string.
                    url = String.format("%s&wpav=2", url);
                }

                long timestamp = System.currentTimeMillis();
                String wpat = "" + timestamp;
                url = String.format("%s&wpat=%s", url, wpat);

                wpav = uri.getQueryParameter("wpav");
                try {
                    // Only a caller-supplied wpav=1 takes this branch. A URL with no wpav gets
                    // wpav=2 appended but reads null here, so it takes the else branch.
                    if ("1".equals(wpav)) {

                        // In this branch host must be a full URL for java.net.URL. Its host part,
                        // shortened as below, is passed as both key arguments to encrypt.
                        java.net.URL uriApp = new java.net.URL(host);
                        host = uriApp.getHost();
                        String key = host;

                        // A host longer than 16 characters is truncated, so a 20-character host
                        // keeps its first 16.
                        if (host.length() > 16) {
                            key = host.substring(0, 16);
                        } else {
                            String format = "%1$0" + (16 - host.length()) + "";
                            key = key + String.format(format, 0);
                        }
                        String userInfo = buildUserInfo("" + System.currentTimeMillis());
                        String wpas = EncryptUtils.encrypt(userInfo, key, key);
                        try {
                            String token = URLEncoder.encode(wpas, "utf-8");
                            // The config's query name for the matched host carries the URL-encoded
                            // ciphertext.
                            url = url + "&" + authMap.get(keyWord) + "=" + token;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        String appAuth = authMap.get(keyWord);
                        // Both salts are digests chained from the matched keyword, the configured
                        // query and the same wpat timestamp that buildUserInfo receives. The token
                        // therefore changes with every millisecond timestamp.
                        String firstSalt = EncryptUtils.digestKey(keyWord + wpat);
                        String secondSalt = EncryptUtils.digestKey(firstSalt + appAuth + wpat);
                        String token = EncryptUtils.encrypt(buildUserInfo(wpat), firstSalt, secondSalt);
                        try {
                            String postfix = URLEncoder.encode(token, "utf-8");
                            url = String.format("", url, appAuth, postfix);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a host that is not a valid URL, is logged, and the URL
                    // is returned with only wpav and wpat appended.
                    e.printStackTrace();
                }
                break;
            }
        }

        return url;
    }


    /*
     *获取用户信息
     */
    private static String buildUserInfo(String timestamp) {
        AppUser user = new
                AppUser();
        UserBean userBean = WhistleApplication.getInstance().getCurrentUser();

        user.name = userBean.getName();
        user.schoolcode = WhistleApplication.getInstance().getSchoolCode();
        user.student_number = userBean.getStudent_number();
        user.photo_live = userBean.getHead();
        user.sex = userBean.getSex();
        user.identity = userBean.getIdentity();

        // Only the first organisation's id is sent as organization_id.
        List<OrgInfoBean> orgInfoBeans = userBean.getOrg();
        if (!CollectionUtils.isEmpty(orgInfoBeans)) {
            user.organization_id = orgInfoBeans.get(0).getOrganization_id();
        }

        StringBuilder mOrganization = new StringBuilder();
        StringBuilder mPath = new StringBuilder();
        String mOrganPath = userBean.getPath();
        if (!TextUtils.isEmpty(mOrganPath)) {
            // The comma-separated org path is copied into a mutable list so that one "0" entry can
            // be dropped; remove(Object) removes only the first occurrence.
            String[] paths = mOrganPath.split(",");
            List<String> pathList = Arrays.asList(paths);
            List<String> modifyList = new ArrayList<>(pathList);
            modifyList.remove("0");

            List<OrgInfoBean> mTreeOrgs = userBean.getOrgPath();
            // Every remaining id is added to path. The name of the matching tree org is added to
            // organization followed by &0/, and an id with no match adds nothing there.
            for (String id : modifyList) {
                mPath.append(id).append(",");

                if (!CollectionUtils.isEmpty(mTreeOrgs)) {
                    for (OrgInfoBean orgInfoBean : mTreeOrgs) {
                        // 判断是否为同一机构id
                        String orgID = id;
                        if (orgID.equals(orgInfoBean.getOrganization_id())) {
                            mOrganization.append(orgInfoBean.getName()).append("&0/");
                            break;
                        }
                    }
                }
            }

            // The trailing separator is trimmed. For a path of 0,12,34 with both ids matched, path
            // becomes 12,34 and organization becomes NameA&0/NameB&0 once its final / is dropped.
            if (mPath.length() > 0) {
                mPath = new StringBuilder(mPath.substring(0, mPath.length() - 1));
            }

            if (mOrganization.length() > 0) {
                mOrganization = new StringBuilder(mOrganization.substring(0, mOrganization.length() - 1));
            }

        }

        user.path = mPath.toString();
        user.organization = mOrganization.toString();
        user.pycc = userBean.getPycc();
        user.timestamp = Long.valueOf(timestamp);
        // The nonce is a digest of the student number joined with the same timestamp string stored
        // in timestamp.
        String nonce = EncryptUtils.digest(user.student_number + timestamp);
        user.nonce = nonce;

        return JsonUtils.toJson(user);

    }

    /**
     * The field names become the JSON keys of the user info, so renaming a field changes the JSON
     * that is encrypted and sent.
     */
    private static class AppUser implements Serializable {
        private String name;
        private String schoolcode;
        private String student_number;
        private String photo_live;
        private String sex;
        private String identity;
        private String organization_id;
        private String path;
        private String organization;
        private String pycc;
        private long timestamp;
        private String nonce;
    }

}
