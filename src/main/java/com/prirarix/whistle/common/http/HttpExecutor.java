package com.prirarix.whistle.common.http;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.LoginStateListener;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs {@link HttpResponse2} requests with OkHttp on a worker thread, parses the answer into the
 * request's type and hands it to its callback on the main thread. A relative query goes to the
 * school's API server. The system property "whistle.server" (scheme://host:port), when set,
 * takes the place of every URL's scheme and host, so a stand-in on this machine answers.
 * An answer that ends the session ({@link #STATUS_KICKED_OFF}, {@link #STATUS_VERIFY_EXPIRED})
 * signs the user out and opens the login screen with its notice.
 */
public final class HttpExecutor {
    private static final String TAG = "HttpExecutor";
    /** The school API's entry below a server's address. */
    private static final String API_PATH = "/whistlenew/index.php?";

    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The account signed in on another device (多端登陆踢出). */
    private static final int STATUS_KICKED_OFF = 10001;
    /** The verify timed out (验证过程中超时). */
    private static final int STATUS_VERIFY_EXPIRED = 10005;
    /** Set while a kick-off signs out, so the requests that fail alike start it once. */
    private static boolean kickingOff;

    private HttpExecutor() {
    }

    public static <T> void execute(final HttpResponse2<T> response) {
        if (!response.plain) {
            StatisticClient.fillCommonParams(response.params);
        }
        final String url = buildUrl(response.query);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                response.data = call(url, response);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.data instanceof DataObject) {
                            kickOff(((DataObject<?>) response.data).getStatus());
                        }
                        if (response.callback != null) {
                            response.callback.onResponse(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * On a status that ends the session, signs out as the settings' logout does and opens the
     * login screen in a new task, old screens cleared, with the status in "is_kick_off".
     */
    private static void kickOff(final int status) {
        final WhistleApplication app = WhistleApplication.getInstance();
        final Activity activity = app.topActivity;
        if ((status != STATUS_KICKED_OFF && status != STATUS_VERIFY_EXPIRED) || kickingOff
                || !app.isLoggedIn() || activity == null) {
            return;
        }
        kickingOff = true;
        app.logout(activity, new LoginStateListener() {
            @Override
            public void onSuccess() {
                kickingOff = false;
                Intent intent = new Intent(app, LoginActivity.class).putExtra("is_kick_off", status);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                app.exitApp();
            }

            @Override
            public void onFailure() {
                kickingOff = false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(String url, HttpResponse2<T> response) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return (T) new DataObject<Object>(404, "bad url: " + url);
        }
        Request.Builder builder = new Request.Builder();
        if (response.method == HttpRequest.HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : response.params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            builder.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder query = httpUrl.newBuilder();
            for (Map.Entry<String, String> e : response.params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            builder.url(query.build());
        }
        try (Response res = CLIENT.newCall(builder.build()).execute()) {
            String body = res.body() == null ? "" : res.body().string();
            if (!res.isSuccessful()) {
                return (T) new DataObject<Object>(res.code(), body);
            }
            return (T) WhistleUtils.gson.fromJson(body, response.type);
        } catch (SocketTimeoutException e) {
            return (T) new DataObject<Object>(408, e.getMessage());
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "request failed: " + url + " " + e);
            return (T) new DataObject<Object>(404, e.getMessage());
        }
    }

    /** The request's full URL, pointed at the "whistle.server" setting when it is set. */
    public static String buildUrl(String query) {
        String url = query;
        if (!query.contains("://")) {
            WhistleApplication app = WhistleApplication.getInstance();
            String server = app.cloudConfig == null ? "" : app.cloudConfig.getApi_server();
            url = server + API_PATH + query;
        }
        String server = System.getProperty("whistle.server");
        if (server != null && url.contains("://")) {
            int start = url.indexOf("://") + 3;
            int end = url.indexOf('/', start);
            url = server + (end < 0 ? "" : url.substring(end));
        }
        return url;
    }
}
