// Stand-in for the Easemob/Hyphenate IM SDK's EMClient: signs in to the IM server stand-in
// (BackendServer's /im/login at System.getProperty("whistle.server")) and holds the session.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The IM client singleton. Login posts username and password to the IM server on a worker thread
 * and reports through the callback on that thread; the signed-in user stays until logout.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMOptions options = new EMOptions();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMPushManager pushManager = new EMPushManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String msg;
                try {
                    String server = System.getProperty("whistle.server");
                    if (server == null) {
                        throw new IllegalStateException("whistle.server is not set");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "/im/login").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(("username=" + URLEncoder.encode(username, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    status = json.getInt("status");
                    msg = json.optString("msg");
                } catch (Exception e) {
                    status = EMError.SERVER_NOT_REACHABLE;
                    msg = String.valueOf(e);
                }
                if (status == 0) {
                    currentUser = username;
                    chatManager.startReceiving();
                    callback.onSuccess();
                } else {
                    callback.onError(status, msg);
                }
            }
        }, "em-login").start();
    }

    /** Ends the IM session and forgets its conversations; calls back before returning. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        chatManager.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** True while a signed-in IM session is held (from a login until logout). */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }
}
