// Stand-in for the Getui push SDK's PushManager: registration of the push services, this device's
// client id, and the delivery of this device's pushes from the push server stand-in
// (BackendServer's /getui/receive at System.getProperty("whistle.server")).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Getui push entry point. The client id is made up once per install and kept in the stand-in's
 * own preferences, so it stays the same across calls and restarts. Once an intent service is
 * registered, one worker thread fetches the pushes that the push server holds for this client id
 * every {@link #RECEIVE_PERIOD_MS}, and starts the intent service with each one's payload (a JSON
 * string) under {@link #EXTRA_PAYLOAD}, as Getui hands its messages to the app.
 */
public class PushManager {
    /** The extra of the intent service's start intent that holds a push's payload. */
    public static final String EXTRA_PAYLOAD = "payload";
    private static final String TAG = "PushManager";
    private static final long RECEIVE_PERIOD_MS = 500;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushService;
    private Class<?> intentService;
    /** The application that the pushes are handed to. */
    private Context context;
    /** The thread fetching pushes, or null when none runs. */
    private Thread receiver;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        this.pushService = pushService;
        getClientid(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<?> intentService) {
        this.intentService = intentService;
        this.context = context.getApplicationContext();
        if (receiver == null) {
            receiver = new Thread(() -> {
                while (true) {
                    receive();
                    try {
                        Thread.sleep(RECEIVE_PERIOD_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "getui-receive");
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }

    /** Fetches this device's pushes and starts the intent service with each, on the main thread. */
    private void receive() {
        final Context app;
        final Class<?> service;
        synchronized (this) {
            app = context;
            service = intentService;
        }
        String server = System.getProperty("whistle.server");
        if (server == null) {
            return;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(server
                + "/getui/receive?client_id=" + URLEncoder.encode(getClientid(app), "UTF-8")).build()).execute()) {
            JSONArray payloads = new JSONObject(response.body().string()).getJSONArray("data");
            for (int i = 0; i < payloads.length(); i++) {
                final Intent start = new Intent(app, service).putExtra(EXTRA_PAYLOAD, payloads.getString(i));
                new Handler(Looper.getMainLooper()).post(() -> app.startService(start));
            }
        } catch (Exception e) {
            Log.w(TAG, "receive failed: " + e);
        }
    }
}
