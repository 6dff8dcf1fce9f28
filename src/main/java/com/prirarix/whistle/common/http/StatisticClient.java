package com.prirarix.whistle.common.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Map;

/**
 * The common params that go with the school API's calls: the client's description, its language
 * and, while a user is signed in, who is calling.
 */
public final class StatisticClient {
    private static final StatisticClient INSTANCE = new StatisticClient();

    private StatisticClient() {
    }

    public static StatisticClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the statistics kept for a later upload. Events go to the analytics service as they
     * happen, so nothing is kept here and the callback hears at once that all is sent.
     */
    public void upload(final ResponseCallback callback) {
        final HttpResponse2 response = new HttpResponse2(0, "", null, callback, null, null, true);
        response.data = new DataObject<Object>(DataObject.STATUS_OK, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    public static void fillCommonParams(Map<String, String> params) {
        WhistleApplication app = WhistleApplication.getInstance();
        params.put("device_type", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_version", WhistleUtils.getAppVersionName(app));
        params.put("lang", app.getLanguage());
        if (app.getDomain() != null) {
            params.put("domain", app.getDomain());
        }
        UserBean user = app.getCurrentUser();
        if (user != UserBean.getDefaultUser()) {
            params.put("aid", user.getUser_id());
            params.put("verify", user.getVerify());
        }
    }
}
