/*
 * Sorts decoded QR text into a login code, a contact card or a plain link, then runs the matching
 * action. handleResult stores the text and its type. parseResultType compares the scheme-and-host
 * prefix with the configured QR URL, then inspects the query and path. A login opens
 * QRCodeLoginActivity. A card sends the trailing short string to the server through
 * ShortUrlCallback. A link asks the server for its status through UrlStatusCallback. Both
 * callbacks call back into handleInfoResponse, showError, openDecodeResult and activity, and
 * protected hooks such as onAcrossSchoolConfirmed can be overridden.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.Result;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.QRCodeInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.QRUrlStatusTypeToken;
import com.prirarix.whistle.common.http.TimeLimitedTypeToken;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.qrcode.view.DecodeResultActivity;
import com.prirarix.whistle.module.qrcode.view.QRCodeLoginActivity;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 负责处理读码结果的各种逻辑
 *
 */
public class QRCodeResultHandler {
    /**
     * 二维码读码结果类型：link
     */
    private final static int TYPE_LINK = 20001;

    /**
     * 二维码读码结果类型：登录
     */
    private final static int TYPE_QRCODE_LOGIN = 20002;

    /**
     * 二维码读码结果类型：名片页面
     */
    private final static int TYPE_LINK_USERINFO = 20003;

    /**
     * Package-private so that UrlStatusCallback can open URLs with this activity.
     */
    Activity activity;
    private WhistleApplication application;
    protected String resultText;
    protected int resultType;

    public QRCodeResultHandler(Activity activity) {
        this.activity = activity;
        this.application = WhistleApplication.getInstance();
    }

    /**
     * 处理读码结果
     */
    public void handleResult(Result result) {
        resultText = result.getText();
        resultType = parseResultType(resultText);
        // parseResultType only returns these three values, so every case is covered.
        switch (resultType) {
            case TYPE_LINK:
                doDefaultAction(resultText);
                break;
            case TYPE_QRCODE_LOGIN:
                doWhistleLogin(resultText);
                break;
            case TYPE_LINK_USERINFO:
                doUserAction(resultText);
                break;
        }
    }

    /**
     * 读码结果属于校园APP的登录时的具体操作
     */
    private void doWhistleLogin(String result) {
        String whistleInfo = getWhistleInfo(result);
        Intent intent = new Intent(activity, QRCodeLoginActivity.class);
        intent.putExtra("result", whistleInfo);
        // The hosting activity receives the login screen's result under request code 10101.
        activity.startActivityForResult(intent, 10101);
    }

    /**
     * 读码结果分为链接和名片，链接按照正常链接处理，名片则需展示当前人信息（注意跨校问题）
     */
    private void doUserAction(String result) {
        // The dialog is handed to ShortUrlCallback, which dismisses it on any response.
        final Dialog dialog = WhistleUtils.showLoadingDialog(activity, "已扫描,正在处理...", false);
        String shorUrl = getShortUrl(result);
        ShortUrlCallback callback = new ShortUrlCallback(this, dialog, result, shorUrl);
        //先获取短信息串是否合法
        ApiClient apiClient = ApiClient.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("short_url", shorUrl);
        // The type token tells HttpResponse2 how to parse the reply; ShortUrlCallback casts it to
        // DataObject<QRCodeInfoBean>.
        Type type = new TimeLimitedTypeToken(apiClient).getType();
        HttpExecutor.execute(new HttpResponse2(100043, "m=QRCode&a=getIsTimeLimitedStrOk", map, callback, type,
                HttpRequest.HttpMethod.GET));
    }

    /**
     * 读码结果如果是link，则按照正常链接处理
     */
    private void doDefaultAction(String result) {
        ApiClient apiClient = ApiClient.getInstance();
        UrlStatusCallback callback = new UrlStatusCallback(this, result);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", result);
        // The local school domain is sent with the URL so the server can judge it.
        map.put("school", apiClient.app.getDomain());
        Type type = new QRUrlStatusTypeToken(apiClient).getType();
        HttpExecutor.execute(new HttpResponse2(400016, "m=QRCode&a=getQRUrlStatus", map, callback, type,
                HttpRequest.HttpMethod.POST));
    }

    /**
     * 解释并获取读码结果类型
     */
    protected final int parseResultType(String result) {
        String firstQrCodeUrl = application.cloudConfig.getQRUrl();
        // With no configured QR URL, every scan is treated as a plain link.
        if (TextUtils.isEmpty(firstQrCodeUrl)) {
            return TYPE_LINK;
        }
        // The pattern requires "://" followed later by another '/', which guarantees at least
        // three slashes, so urlEnd is always found.
        if (result.matches(".*://.*/.*")) {
            //获取第三个斜杠出现的位置
            char[] charArray = result.toCharArray();
            int urlEnd = 0;
            int slashCount = 0;
            for (int i = 0; i < charArray.length; i++) {
                if (charArray[i] == '/' && ++slashCount == 3) {
                    urlEnd = i;
                    break;
                }
            }
            //获取只截取第三个斜杠的url
            String urlStr = result.substring(0, urlEnd);
            // This is a containment test, not equality: the scanned prefix only has to appear
            // somewhere in the configured URL.
            if (firstQrCodeUrl.contains(urlStr)) {
                // A login parameter takes precedence over a card short string.
                if (!TextUtils.isEmpty(getWhistleInfo(result))) {
                    return TYPE_QRCODE_LOGIN;
                } else if (!TextUtils.isEmpty(getShortUrl(result))) {
                    return TYPE_LINK_USERINFO;
                }
            }
        }
        return TYPE_LINK;
    }

    /**
     * 截取校园APP登录二维码链接的地址参数
     */
    private static String getWhistleInfo(String strUrl) {
        String Info = null;
        String desinfo = "whistle_info";
        String[] ss = strUrl.split("[?]");
        if (ss.length > 1) {
            for (String s1 : ss) {
                if (s1.contains(desinfo)) {
                    String[] sss = s1.split("[&]");
                    if (sss.length > 0) {
                        for (String s : sss) {
                            if (s.contains(desinfo)) {
                                String[] split = s.split("[=]");
                                if (split.length > 1) {
                                    return split[1];
                                }
                            }
                        }
                    }
                }
            }
        }
        return Info;
    }

    /**
     * 截取读码结果中的短信息串
     */
    private static String getShortUrl(String strUrl) {
        int lastIndexOf = strUrl.lastIndexOf("/");
        if (lastIndexOf == -1 || strUrl.length() <= lastIndexOf + 1) {
            return null;
        }
        return strUrl.substring(lastIndexOf + 1);
    }

    /**
     * 成功获取到短连接信息之后，首先解析名片；
     * 没有名片信息时就当作普通链接进行处理
     */
    protected void handleInfoResponse(DataObject<QRCodeInfoBean> response, String result, String shortUrl) {
        // Without retData or its my_info, the text is shown on the generic result page instead.
        QRCodeInfoBean.RetDataBean retData = response.getData().getRetData();
        if (retData != null && retData.getMy_info() != null) {
            final UserBean userBean = retData.getMy_info();
            handleUser(userBean);
        } else {
            openDecodeResult(result);
        }
    }

    /**
     * 显示短连接访问获取异常时提示
     */
    protected void showError(DataObject<QRCodeInfoBean> response) {
        if (WhistleUtils.isContextAlive(activity)) {
            // The toast is skipped if the activity is no longer alive, since the reply can arrive
            // after it has closed.
            MessageToast.showText(response.getMsg());
        }
    }

    /**
     * 处理名片：
     * 对于跨校问题做判断：如果是本校则进入名片页面否则显示跨校提示
     */
    protected final void handleUser(UserBean user) {
        String domain = application.cloudConfig.getDomain();
        // A user whose jid ends with the configured domain counts as the same school.
        if (user.getJid().endsWith(domain)) {
            openUserDetail(user);
        } else {
            showAcrossSchoolDialog();
        }
    }

    /**
     * 打开名片详情页面
     */
    protected void openUserDetail(UserBean user) {
        Intent intent = new Intent(activity, UserDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        // Tells UserDetailInfoActivity that it was opened from a scanned card.
        intent.putExtra("forSchoolCard", true);
        activity.startActivity(intent);
    }

    /**
     * 显示扫描到的二维码跨校提示对话框
     */
    protected void showAcrossSchoolDialog() {
        WhistleUtils.showTipDialog(activity, R.string.tips, R.string.hint_qrcode_across_school, R.string.ok, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcrossSchoolConfirmed();
            }
        });
    }

    /**
     * 跨校提示对话框确认按钮回调
     */
    protected void onAcrossSchoolConfirmed() {

    }

    /**
     * 打开通用结果显示页面
     */
    protected void openDecodeResult(String rawResult) {
        Intent intent = new Intent(activity, DecodeResultActivity.class);
        intent.putExtra("result", rawResult);
        activity.startActivity(intent);
    }

    /**
     * 解码失败
     */
    public final void showDecodeFailed() {
        MessageToast.showResId(activity, R.string.qrcode_decode_failed);
    }

}
