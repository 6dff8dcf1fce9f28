/*
 * Drives a login screen's button. On click it checks the network and that a cloud config is
 * loaded, then sends the typed credentials and the push client id as an RxJava LoginRequest. A
 * valid reply is saved to the app user and the local account table, and a second request for
 * Hystrix config is chained after it; when that request emits, the screen is replaced by
 * MainActivity and a Hyphenate chat login runs in the background. Any failure re-enables the
 * button, closes the loading dialog, shows a message and calls the optional LoginListener. The
 * fields userName, password, loginResult, userBean and loginData carry state from one step to the
 * next, so a click must come before doLogin.
 */
package com.prirarix.whistle.common.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.igexin.sdk.PushManager;
import com.prirarix.baselib.util.SharedPrefUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.TGTBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.LoginRequest;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * One instance serves every click, so userName, password and loginData are overwritten on each new
 * attempt.
 */
public class LoginClickListener2 implements View.OnClickListener{

    static final String TAG = LoginClickListener2.class.getSimpleName();
    /**
     * Owner screen, used for dialogs, toasts and resources; it is finished once MainActivity is
     * started.
     */
    protected Activity activity;
    private EditText userNameInput, passwordInput;
    /**
     * Optional and may stay null; every call site checks it before use.
     */
    public LoginListener listener;
    /**
     * Set from the clicked view in onClick. doLogin disables it and the failure paths enable it
     * again, so doLogin must not run before a click.
     */
    private View loginButton;
    private Dialog loadingDialog;

    /**登录时的用户名与密码*/
    protected String userName, password;
    /**
     * Set only by handleLoginResponse when my_info has a user id and a jid; the subscriber in
     * doLogin skips onLoginSuccess while it is null.
     */
    private UserLoginResult loginResult;
    /**
     * The my_info of the saved login; onLoginSuccess uses its jid as the chat user name.
     */
    private UserBean userBean;

    private long clickTime; //记录登陆按钮被点击的时间

    /**
     * Written inside flatMap and read again in the subscriber, which is how the two steps share
     * the login reply.
     */
    private DataObject<UserLoginResult> loginData; //登录回调接口获取的数据

    /** 登录接口的回调 */
    private ResponseCallback loginCallback = new ResponseCallback() {
        @Override
        public final void onResponse(HttpResponse2 response) {
            // Same dispatch as the flatMap step in doLogin: a reply whose isOk is true goes to
            // handleLoginResponse, anything else goes to onLoginError.
            DataObject dataObject = (DataObject) response.data;
            if (dataObject.isOk()) {
                handleLoginResponse(dataObject);
            } else {
                onLoginError(dataObject);
            }
        }
    };


    public LoginClickListener2(Activity activity, EditText userNameInput, EditText passwordInput){
        this.activity = activity;
        this.userNameInput = userNameInput;
        this.passwordInput = passwordInput;
        // validateInput reads app.cloudConfig, so app is set here, before any click can arrive.
        this.app = WhistleApplication.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Keeps the clicked view so that later steps can disable it and enable it again.
        loginButton = v;
        //隐藏输入法
        WhistleUtils.hideSoftInput(activity);
        // Stops here without touching the button when there is no network.
        if(!WhistleUtils.checkNetwork(activity, true)){
            return;
        }

        // Starts the timing that handleLoginResponse logs.
        clickTime = System.currentTimeMillis();

        if(validateInput()){
            // An empty flag is passed for a normal button login; doLogin is protected, so a
            // subclass can pass another flag.
            doLogin("");
        }
    }


    /**
     * Shared application object: validateInput needs its cloudConfig, saveLoginInfo its user and
     * noticeManager, and onLoginSuccess its domain.
     */
    WhistleApplication app;

    /**
     * Copies both inputs into userName and password even when it fails, then returns true only
     * when a cloud config exists; otherwise it shows the select_school_before_login toast. Empty
     * user names or passwords are not rejected here.
     */
    public boolean validateInput(){
        boolean result = false;

        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();

        if (app.cloudConfig != null) {
            result = true;
        } else {
            MessageToast.createWithResId(activity, R.string.select_school_before_login, 0).show();
        }

        return result;
    }

    @SuppressLint("CheckResult")
    protected final void doLogin(String flag){

        loadingDialog = WhistleUtils.showLoadingDialog(activity,
                activity.getResources().getString(R.string.logging_in),
                false);

        // Blocks repeat clicks. Only the failure branch of handleLoginResponse and onLoginError
        // turn it back on; on success the activity is finished instead.
        loginButton.setEnabled(false);

        // The push SDK's client id is sent with the request and is only logged here, not checked.
        String clientId = PushManager.getInstance().getClientid(activity);
        LogUtils.debug(TAG, "client id : " + clientId);
        Observable.create(new LoginRequest(userName, password, clientId, "android", flag))
                .flatMap(new Function() {
                    @SuppressLint("CheckResult")
                    @Override
                    public Object apply(Object loginDataObject) throws Exception {
                        loginData = (DataObject<UserLoginResult>) loginDataObject;
                        // On a good reply the account is saved first, and then the Hystrix config
                        // request is chained, so the subscriber runs only after that request
                        // emits.
                        if(loginData.isOk()){
                            handleLoginResponse(loginData);
                            return ApiWrapper.getHystrixConfig();
                        }
                        else{
                            onLoginError(loginData);
                        }

                        // After a failed reply the empty Observable emits nothing, so the
                        // subscriber's accept is never called and onLoginError runs once, from
                        // here.
                        return Observable.empty();
                    }
                }).subscribe(new Consumer() {
            @Override
            public void accept(Object hystrixBeanDataObject) throws Exception {
                // loginData still holds the login reply here; the value emitted by
                // getHystrixConfig is ignored.
                if(loginData.isOk()){
                    // 返回的用户信息无效时已提示登录失败
                    if(loginResult != null){
                        onLoginSuccess(loginResult);
                    }
                }else{
                    onLoginError(loginData);
                }
            }
        });


    }

    /**
     * 处理登录接口返回的数据，用户信息有效时保存登录信息
     */
    private void handleLoginResponse(DataObject<UserLoginResult> dataObject){
        // Time from the click to the reply; for example, a click at 10,000 ms and a reply at
        // 10,850 ms logs 850.
        long useTime = System.currentTimeMillis() - clickTime;
        LogUtils.debug(TAG, "doLogin use time ---> " + useTime);

        UserLoginResult result = dataObject.getData();
        // A reply counts as valid only when my_info has a non-empty user id and jid. Otherwise it
        // fails like a server error but without a statistics event, and loginResult is not
        // assigned.
        if(result == null || result.getMy_info() == null || TextUtils.isEmpty(result.getMy_info().getUser_id()) || TextUtils.isEmpty(result.getMy_info().getJid())){
            MessageToast.createWithText("登录失败，服务器返回的myInfo为空", Toast.LENGTH_SHORT).show();
            loginButton.setEnabled(true);
            dismissLoadingDialog();
            if(listener != null){
                listener.onFailure();
            }
            return;
        }
        loginResult = result;

        // saveLoginInfo reads loginResult, so loginResult must be assigned first.
        saveLoginInfo();
    }

    private void dismissLoadingDialog(){
        // Dismisses only a dialog that is showing and whose activity is not finishing; a null
        // dialog is ignored.
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 保存登录信息；在数据库中保存my_info，并更新登录账号的login_index，即为最近登录
     */
    private void saveLoginInfo(){

        // Copies the top-level verify value into my_info so that it is stored with the user.
        loginResult.getMy_info().setVerify(loginResult.getVerify());
        userBean = loginResult.getMy_info();

        String pword = loginResult.getPword();
        // When the reply's pword is empty, my_info keeps the pword it already had.
        if(!TextUtils.isEmpty(pword)){
            userBean.setPword(pword);
        }

        List<TGTBean> tgtBeans = loginResult.getTgtinfo();
        if(!CollectionUtils.isEmpty(tgtBeans)){
            for (TGTBean bean : tgtBeans) {
                // Each expires value arrives as seconds from now and is turned into absolute Unix
                // seconds: at 1,000 s, "3600" becomes "4600". A value that is not a number is left
                // as it is after the stack trace is printed.
                String expiresInStr = bean.getExpires();
                if(!TextUtils.isEmpty(expiresInStr)){
                    try {
                        long expiresInLong = Long.parseLong(expiresInStr);
                        long expiresLong = System.currentTimeMillis() / 1000 + expiresInLong;
                        bean.setExpires(expiresLong + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only a non-empty list replaces the user's TGT beans.
            userBean.setTgtBeans(tgtBeans);
        }

        // The app user is set before the account table is written.
        app.setUser(userBean);

        SharedPrefUtils.putBoolean("has_select_school_and_login", true); //登录成功
        NoticeManager noticeManager = app.noticeManager;

        // The account row is keyed by the name as typed, not by any name from the server.
        String name = userName;
        UserBean myInfo = loginResult.getMy_info();

        ContentValues values = new ContentValues();
        values.put("user_name", name);
        // No password is stored, and auto_save is 0.
        values.put("password", "");
        values.put("my_info", WhistleUtils.gson.toJson(myInfo));
        values.put("auto_save", 0);

        int index = 0;

        // Reads login_index from the first row of queryAccounts, or uses 0 when there are no rows,
        // and adds one; a first row with 5 gives this account 6.
        Cursor cursor = noticeManager.accountDb.queryAccounts();
        if (cursor.moveToNext()) {
            index = cursor.getInt(cursor.getColumnIndex("login_index"));
        }
        cursor.close();
        noticeManager.accountDb.close();
        index = index + 1;

        values.put("login_index", index);
        Cursor accountCursor = noticeManager.accountDb.queryAccount(name);
        // An existing row for the same name is updated, so repeated logins with one name keep a
        // single row instead of adding more.
        if (accountCursor.getCount() > 0) {
            noticeManager.accountDb.updateAccount(name, values);
        } else {
            noticeManager.accountDb.insertAccount(values);
        }
        accountCursor.close();
        noticeManager.accountDb.close();
    }


    /**
     * Opens MainActivity with all extras of the current intent, finishes this screen and only then
     * notifies the listener. Afterwards it logs a statistics event with the domain and the
     * identity and, when userBean is set, signs in to the Hyphenate chat client with the jid.
     */
    public void onLoginSuccess(final UserLoginResult result){
        Intent intent = new Intent(activity, MainActivity.class);
        // A screen opened through ACTION_VIEW passes its data and action on to MainActivity.
        if (Intent.ACTION_VIEW.equals(activity.getIntent().getAction())) {
            intent.setData(activity.getIntent().getData());
            intent.setAction(Intent.ACTION_VIEW);
        }
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);
        activity.finish();

        if(listener != null){
            listener.onSuccess();
        }

        dismissLoadingDialog();

        // 统计登录学校
        Map<String, String> map = new HashMap<>();
        map.put("domain", app.getDomain());
        map.put("type", result.getMy_info().getIdentity());
        StatisticsUtils.onEvent(activity, "001", map);

        // 登录环信服务器
        if (userBean != null) {
            final String username = userBean.getJid();
            String easep = result.getEasep();
            // Uses the easep from the reply as the chat password, falling back to a fixed default
            // when it is empty.
            final String password = TextUtils.isEmpty(easep) ? "123456" : easep;
            LogUtils.debug(TAG, "startLoginEM " + System.currentTimeMillis());
            EMClient.getInstance().login(username, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    LogUtils.debug(TAG, "loginEMSucceed " + System.currentTimeMillis());
                    try {
                        // Runs on the Hyphenate callback thread. A failure to fetch joined groups
                        // is only printed, and loading cached groups and conversations still goes
                        // on.
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    LogUtils.debug(TAG, "after getGroupsFromServer " + System.currentTimeMillis());
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    LogUtils.debug(TAG, "after loadAllGroups & AllConversations "  + System.currentTimeMillis());
                    // Sets the push nickname to the user's name; a false result is only logged.
                    boolean res = EMClient.getInstance().pushManager().updatePushNickname(result.getMy_info().getName());
                    LogUtils.debug(TAG, "after updateNickName "  + System.currentTimeMillis());
                    if (!res) {
                        // 更新当前设备的nickname失败
                        LogUtils.error(TAG, "update current user nick fail");
                    }
                    // The preference writes run on the UI thread. This block matches the one in
                    // onError, so a failed chat login leaves the same flags as a successful one.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 判断,如果没有使用环信,就把上一次发送线路id列表清空
                            if(!PreferenceUtils.getBoolean("is_ease_used", false)){
                                PreferenceUtils.remove("last_send_line_list"); //清空上次途径线路列表
                            }
                            // 缓存状态:是否使用过环信
                            PreferenceUtils.putBoolean("is_ease_used", true);
                            // 把显示删除dialog的状态置true
                            PreferenceUtils.putBoolean("key_show_delete_mySend_dialog", true);


                            // 缓存之前登录的自动登录状态
                            if (EMClient.getInstance().isLoggedInBefore()) {
                                // Auto login is switched on only when the chat client reports an
                                // earlier login, and that choice is stored under ease_auto_login.
                                EMClient.getInstance().getOptions().setAutoLogin(true);
                                PreferenceUtils.putBoolean("ease_auto_login", true);
                            }

                        }
                    });

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    // Only logged; no message is shown to the user.
                    LogUtils.debug(TAG, "登录聊天服务器失败！code-->" + code + "   message-->" + message);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 判断,如果没有使用环信,就把上一次发送线路id列表清空
                            if(!PreferenceUtils.getBoolean("is_ease_used", false)){
                                PreferenceUtils.remove("last_send_line_list"); //清空上次途径线路列表
                            }
                            // 缓存状态:是否使用过环信
                            PreferenceUtils.putBoolean("is_ease_used", true);
                            // 把显示删除dialog的状态置true
                            PreferenceUtils.putBoolean("key_show_delete_mySend_dialog", true);

                            // 缓存之前登录的自动登录状态
                            if (EMClient.getInstance().isLoggedInBefore()) {
                                EMClient.getInstance().getOptions().setAutoLogin(true);
                                PreferenceUtils.putBoolean("ease_auto_login", true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 登录失败
     * @param loginData
     */
    public void onLoginError(DataObject<UserLoginResult> loginData){
        // Records a statistics event with the status as errcode: 404 becomes "-1", 408 becomes
        // "-2", and any other status, such as 60002, is sent as it is. The message is then chosen
        // by status.
        int status = loginData.getStatus();

        Map<String, String> map = StatisticsUtils.newParams();
        if (status == 404) {
            map.put("errcode", "-1");
        } else if (status == 408) {
            map.put("errcode", "-2");
        } else {
            map.put("errcode", String.valueOf(status));
        }
        StatisticsUtils.onEvent(activity, "016", map);

        loginButton.setEnabled(true);
        LogUtils.debug(TAG, "userLogin ----- status:" + status);
        // Statuses not listed here fall back to the server's msg in a toast; 60061 shows nothing
        // but still ends the attempt below.
        if (status == 60002) {
            MessageToast.createWithResId(activity, R.string.account_and_pwd_error, 0).show();
        } else if (status == 60003) {
            WhistleUtils.showTipDialog(
                    activity,
                    activity.getResources().getString(R.string.tips),
                    loginData.getMsg(),
                    activity.getResources().getString(R.string.ok_ok), false, null);
        } else if (status == 60057) {
            MessageToast.createWithResId(activity, R.string.account_disable, 0).show();
        } else if (status == 60056 || status == 60047) {
            MessageToast.createWithResId(activity, R.string.account_or_pwd_error, 0).show();
        } else if (status == 60061) {
            // 60061 不弹出提示
        } else {
            MessageToast.createWithText(loginData.getMsg(), Toast.LENGTH_SHORT).show();
        }
        // Runs for every status, so the dialog closes and the listener gets onFailure even when no
        // message was shown.
        dismissLoadingDialog();
        if(listener != null){
            listener.onFailure();
        }
    }

    /**
     * Lets the hosting screen react: onSuccess comes after MainActivity is started, and onFailure
     * comes after an invalid reply or an error status.
     */
    public interface LoginListener{
        void onSuccess();
        void onFailure();
    }
}
