/*
 * Sends the app's server requests and applies some of their results to shared app state. Each
 * method fills a String map of parameters and picks the Gson Type that the DataObject reply is
 * parsed into. It then hands HttpExecutor.execute an HttpResponse2 holding a numeric code, an
 * action query or URL, the callback, that Type and GET or POST. Several methods wrap the caller's
 * callback so that an ok reply first updates the notice database, group list, saved user or config
 * cache, and only then is the same response passed on. getSchoolInfo needs a host from
 * getCloudConfig first, and that method keeps its ok reply in a static cache.
 */
package com.prirarix.whistle.common.http;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.AppPVBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.entity.GetAppCommentListResultBean;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.GiftHomeBean;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.ResendMsgInfoResultBean;
import com.prirarix.whistle.common.entity.ScoreList;
import com.prirarix.whistle.common.entity.TGTBean;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.entity.WxServiceBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.manager.GroupListManager;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.common.utils.OSUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A process-wide singleton: the constructor is private, so instances come only from the two
 * getInstance methods.
 */
public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Created lazily, under the class lock, by whichever getInstance overload runs first, and
     * never reset, so the first application object stays for the life of the process.
     */
    private static ApiClient instance = null;
    /**
     * Application object that every request reads settings from and every wrapping callback writes
     * results into; the package's callback classes reach its groupListManager and appInfo through
     * this public field.
     */
    public WhistleApplication app;

    private ApiClient(Context context) {
        // The cast throws ClassCastException unless the application object is a
        // WhistleApplication.
        app = (WhistleApplication) context.getApplicationContext();
    }

    /**
     * Later calls ignore the context they pass in and return the instance that was made first.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds the instance from WhistleApplication.getInstance() when no context is at hand; it
     * shares the lock and the field with the other overload.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(WhistleApplication.getInstance());
        }
        return instance;
    }

    /**
     * Loads the level of the org tree under parent_id and passes the caller's callback through
     * unwrapped, so no local state changes.
     */
    public void getOrgInfo(String parent_id, String auth_type, ResponseCallback
            callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("parent_id", parent_id);
        // The root request, with parent_id "-1", carries parent_id alone, and any other id also
        // sends auth_type. A null parent_id throws NullPointerException here, before any request
        // is made.
        if (!parent_id.equals("-1")) {
            params.put("auth_type", auth_type);
        }
        // The anonymous TypeToken subclass keeps DataObject<OrgTreeBean> as a generic type at
        // runtime, so Gson builds typed beans instead of plain maps; the named TypeToken classes
        // used further down do the same job.
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100001,
                "m=orginfo&a=getOrgInfo", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Delegates to sendNoticeMessage, with hideSenderInfo and sms_content both sent as empty
     * strings.
     */
    public void sendNotice(String userId, String msg_title, String msg_content, String title,
                           String send_time, String isSendFlag, String recv_auth_user_list, String receiver_info,
                           String is_authoritative, String is_receipt, String receipt_opt_json, String fiter_str,
                           ResponseCallback callback) {
        sendNoticeMessage(userId, msg_title, msg_content, title, send_time, isSendFlag, recv_auth_user_list,
                receiver_info, is_authoritative, is_receipt, receipt_opt_json, fiter_str, "", "", callback);
    }

    /**
     * Posts a new notice. On an ok reply it stores every returned notice as one of the user's sent
     * messages, broadcasts each one and updates the conversation list from receiver_info, and it
     * invokes the caller's callback last with the same response. An exception in that local
     * handling stops the method before the caller hears back.
     */
    public void sendNoticeMessage(String userId, String msg_title, String msg_content, String title,
                                  String send_time, String isSendFlag, String recv_auth_user_list, String receiver_info,
                                  String is_authoritative, String is_receipt, String receipt_opt_json, String fiter_str,
                                  String hideSenderInfo, String sms_content, final ResponseCallback callback) {
        // Captured so the anonymous callback can pass the application to StatisticsUtils; the
        // other statements inside the callback reach app through the enclosing instance directly.
        final ApiClient client = this;
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                // The cast assumes res.data is the DataObject<GetMessageInfoResult> named by the
                // Type below; a null data makes isOk throw NullPointerException.
                DataObject<GetMessageInfoResult> result = (DataObject<GetMessageInfoResult>) res.data;
                if (result.isOk()) {
                    StatisticsUtils.onEvent(client.app, "008", StatisticsUtils.getEventTime());
                    List<NoticeBean> noList = result.getData().getMsg_info();
                    for (NoticeBean bean : noList) {
                        // Server times arrive in seconds, and multiplying by 1000 gives
                        // milliseconds, e.g. a send_time of 1500 becomes 1500000; running this
                        // twice on the same bean would scale it twice.
                        bean.setSend_time(bean.getSend_time() * 1000L);
                        bean.setCreate_time(bean.getCreate_time() * 1000L);
                        // recv_time is the local clock at the moment the reply is handled, not a
                        // value from the server.
                        bean.setRecv_time(System.currentTimeMillis());
                        if (!TextUtils.isEmpty(bean.getTitle())) {
                            // Only a non-empty title is decoded, while content and receipt options
                            // are decoded unconditionally, so those two must be non-null;
                            // URLDecoder.decode(String) uses the platform default charset.
                            bean.setTitle(URLDecoder.decode(bean.getTitle()));
                        }
                        bean.setMsg_content(URLDecoder.decode(bean.getMsg_content()));
                        bean.setReceipt_opt_json(URLDecoder.decode(bean.getReceipt_opt_json()));
                        // isSendFlag is the caller's string and must parse as an int; otherwise
                        // NumberFormatException ends the loop and the caller's callback is never
                        // reached.
                        bean.setIsSendFlag(Integer.parseInt(isSendFlag));
                        NoticeManager noticeManager = app.noticeManager;
                        // One sent-message row: is_read and is_cancel start at 0, schedule_flag
                        // mirrors isSendFlag, and create_time and real_send_time hold the
                        // millisecond values set above.
                        ContentValues values = new ContentValues();
                        values.put("msg_content", bean.getMsg_content());
                        values.put("title", bean.getTitle());
                        values.put("create_time", Long.valueOf(bean.getCreate_time()));
                        values.put("real_send_time", Long.valueOf(bean.getSend_time()));
                        values.put("msg_type", Integer.valueOf(bean.getMsg_type()));
                        values.put("send_uid", bean.getSend_uid());
                        values.put("msg_id", bean.getMsg_id());
                        values.put("is_read", Integer.valueOf(0));
                        values.put("recv_time", Long.valueOf(bean.getRecv_time()));
                        values.put("is_cancel", Integer.valueOf(0));
                        values.put("schedule_flag", Integer.valueOf(bean.getIsSendFlag()));
                        values.put("is_receipt", Integer.valueOf(bean.getIs_receipt()));
                        values.put("receipt_opt", bean.getReceipt_opt_json());
                        values.put("is_official", Integer.valueOf(bean.getIs_authoritative()));
                        // Each notice is written to the sent table first and then broadcast, with
                        // the bean itself as the payload.
                        noticeManager.messageDb.insertMySend(values);
                        BroadcastUtils.send("com.prirarix.whistle.send_new_notice", bean);
                    }
                    //更新会话框
                    app.lineListManager.update(WhistleUtils.gson.fromJson(receiver_info, ReceiverBean.class));
                }
                // Also reached when the reply is not ok, so the caller receives every reply,
                // whatever its status.
                callback.onResponse(res);
            }
        };

        // Values go in exactly as given; HashMap accepts null values, so a null argument is still
        // put under its key.
        final HashMap<String, String> params = new HashMap<>();
        params.put("", userId);
        params.put("msg_content", msg_content);
        params.put("title", title);
        params.put("msgTitle", msg_title);
        params.put("send_time", send_time);
        params.put("isSendFlag", isSendFlag);
        params.put("is_receipt", is_receipt);
        params.put("fiter_str", fiter_str);
        params.put("type", "notice");
        params.put("recv_auth_user_list", recv_auth_user_list);
        params.put("is_authoritative", is_authoritative);
        params.put("receipt_opt_json", receipt_opt_json);
        params.put("sms_content", sms_content);
        params.put("hideSenderInfo", hideSenderInfo);
        // sms_url_flag is taken from application state, not from the caller.
        params.put("sms_url_flag", app.smsUrlFlag);
        // customized is added only once cloud config has loaded; before that, the request goes out
        // without it.
        if (app.cloudConfig != null) {
            params.put("customized", String.valueOf(app.cloudConfig.getCustomized()));
        }
        Type type = new TypeToken<DataObject<GetMessageInfoResult>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(300000,
                "m=authority&a=sendAuthMsgInfo", params, desCallback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * Fetches one message by msg_id.
     */
    public void getMsgInfo(String userId, String msg_id, ResponseCallback callback) {
        // On an ok reply it converts send and create times from seconds to milliseconds and stamps
        // recv_time with the local clock, then forwards the response; unlike sendNoticeMessage, it
        // stores and broadcasts nothing.
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<GetMessageInfoResult> result = (DataObject<GetMessageInfoResult>) res.data;
                if (result.isOk()) {
                    List<NoticeBean> noList = result.getData().getMsg_info();
                    for (NoticeBean bean : noList) {
                        bean.setSend_time(bean.getSend_time() * 1000L);
                        bean.setCreate_time(bean.getCreate_time() * 1000L);
                        bean.setRecv_time(System.currentTimeMillis());
                    }
                }
                callback.onResponse(res);
            }
        };

        final HashMap<String, String> params = new HashMap<>();
        params.put("", userId);
        params.put("msg_id", msg_id);
        Type type = new TypeToken<DataObject<GetMessageInfoResult>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(300001, "m=orginfo&a=getMsgInfo", params, desCallback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Registers the push client ids for a student number, together with the ROM type that
     * OSUtils.getRomType reports.
     */
    public void setClientId(String student_number, String client_id, String client_id_ex, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("student_number", student_number);
        params.put("client_id", client_id);
        params.put("client_id_ex", client_id_ex);
        params.put("os_type", OSUtils.getRomType(app));
        Type type = new TypeToken<DataObject<String>>() {}.getType();
        // The reply data is parsed as a plain string, and the caller's callback receives the reply
        // unwrapped.
        HttpResponse2 response = new HttpResponse2(100002, "m=user&a=setClientId", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Uses the text before the first underscore as the aid, e.g. "42_x" gives "42", and a uid with
     * no underscore is used whole. A null uid sends nothing, and since no callback is passed, the
     * only effect is the saved-user update.
     */
    public void getUserInfoById(String uid) {
        if (uid != null) {
            String[] array = uid.split("_");
            getUserInfo(array[0], null);
        }
    }

    public void getUserInfo(final String otherAid,final ResponseCallback callback) {
        // On an ok reply it saves getMy_info through WhistleUtils.saveUser before forwarding;
        // callback may be null, in which case only the save happens.
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<UserLoginResult> result = (DataObject<UserLoginResult>) res.data;
                if (result.isOk()) {
                    WhistleUtils.saveUser(result.getData().getMy_info());
                }
                if (callback != null) {
                    callback.onResponse(res);
                }
            }
        };

        final HashMap<String, String> params = new HashMap<>();
        params.put("otheraid", otherAid);
        params.put("hide_contact_info", "0");
        // UserLoginResultTypeToken yields DataObject<UserLoginResult>, the same type an inline
        // TypeToken would give.
        Type type = new UserLoginResultTypeToken(this).getType();
        HttpResponse2 response = new HttpResponse2(100004,
                "m=orginfo&a=getUserInfo", params, desCallback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** Whether the signed-in user may call this user; status 92001 means not allowed. */
    public void checkCallPermission(String otherAid, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("otheraid", otherAid);
        Type type = new TypeToken<DataObject<Object>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100006,
                "m=orginfo&a=checkCallPermission", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Serialises every entry of para into one JSON object and posts it as the single param field,
     * e.g. {nick=a} becomes param={"nick":"a"}.
     */
    public void setUserInfo(Map<String, String> para, ResponseCallback callback) {
        JSONObject jsObjec_param = new JSONObject(para);
        String params = jsObjec_param.toString();

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("param", params);
        Type type = new TypeToken<DataObject<String>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100005,
                "m=orginfo&a=setUserInfo", map, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * Fetches one app's details.
     */
    public void getAppDetail(String appId, String fromReply, final ResponseCallback callback) {
        // An ok reply is cached through WhistleUtils.saveApp before the optional callback runs.
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<AppBean> result = (DataObject<AppBean>) res.data;
                if (result.isOk()) {
                    WhistleUtils.saveApp(result.getData());
                }
                if (callback != null) {
                    callback.onResponse(res);
                }
            }
        };

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("from_reply", fromReply);
        Type type = new TypeToken<DataObject<AppBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400002,
                "m=app&a=detail", params, desCallback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    // 获取应用收藏列表
    public void getCollectionList(int limit, ResponseCallback callback) {
        // begin_time is the stored recommend-close time, or the current time in seconds when
        // nothing has been stored; offset is fixed at 0, so only the first limit favourites come
        // back.
        long beginTime = PreferenceUtils.getLong("sp_key_main_recommend_state_close_time",
                System.currentTimeMillis() / 1000);

        final HashMap<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("limit", String.valueOf(limit));
        params.put("begin_time", String.valueOf(beginTime));
        Type type = new TypeToken<DataObject<GetAllFavoriteResultBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400005,
                "m=collection&a=list", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * The type parameter carries the app id and goes out as app_id, while offset and limit page
     * the comments.
     */
    public void getAppCommentList(String type, int offset, int limit, ResponseCallback callback) {

        final HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("app_id", type);
        Type jsonType = new TypeToken<DataObject<GetAppCommentListResultBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400007,
                "m=comment&a=list", params, callback, jsonType, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * type is sent as the search name and str as list_type.
     */
    public void searchSchoolApp(String type, String str, ResponseCallback callback) {

        final HashMap<String, String> params = new HashMap<>();
        params.put("name", type);
        params.put("list_type", str);
        Type jsonType = new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400006,
                "m=app&a=search", params, callback, jsonType, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * On an ok reply it replaces the cached custom groups with the server's list, then forwards
     * the response.
     */
    public void getCustomGroupList(final ResponseCallback callback) {
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<CustomOrgListBean> result = (DataObject<CustomOrgListBean>) res.data;
                if (result.isOk()) {
                    GroupListManager groupListManager = app.groupListManager;
                    List<CustomOrgListBean.GroupInfo> groupInfo = result.getData().getGroup_info();
                    // A null group_info leaves the cache as it was, while an empty list clears it;
                    // the order is clear, then addAll, then saveGroupList.
                    if (groupInfo != null) {
                        groupListManager.groupInfos.clear();
                        groupListManager.groupInfos.addAll(groupInfo);
                        groupListManager.saveGroupList();
                    }
                }
                callback.onResponse(res);
            }
        };

        final HashMap<String, String> params = new HashMap<String, String>();
        Type type = new TypeToken<DataObject<CustomOrgListBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100008,
                "m=orginfo&a=getCustomGroupList", params, desCallback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    //重新消息记录到服务器
    public void resendMsgInfo(String client_id, String client_id_ex, ResponseCallback callback) {
        // Reports the push ids together with the device's IP address, access-point BSSID and ROM
        // type.
        final HashMap<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        params.put("ip_addr", NetworkUtils.getIpAddress());
        params.put("ap_bssid", NetworkUtils.getBssid());
        params.put("client_id_ex", client_id_ex);
        params.put("os_type", OSUtils.getRomType(app));
        // Only for the ROM type that matches OSUtils.ROM_TYPE.EMUI, rom_version joins
        // getEmuiApiLevel and getHuaweiIdVersionCode with "__".
        if (OSUtils.ROM_TYPE.EMUI.getName().equals(
                OSUtils.getRomType(app))) {
            params.put(
                    "rom_version",
                    OSUtils.getEmuiApiLevel(app) + "__" + OSUtils.getHuaweiIdVersionCode
                            (app));
        }
        // The reply parses into ResendMsgInfoResultBean and goes straight to the caller.
        Type type = new TypeToken<DataObject<ResendMsgInfoResultBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100013,
                "m=orginfo&a=reSendMsgInfo", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
        // checkCas runs right after the request is queued, without waiting for its reply.
        checkCas();
    }

    /**
     * Decides whether the stored CAS tickets need refreshing and, when they do, sends them with
     * pword and the student number to checkCasService.
     */
    public void checkCas() {
        boolean isNeedCheck = false;
        //有cas的才需要判断是否要续命
        if (!WhistleApplication.getInstance().cloudConfig.notNeedCheckCas()) {
            List<TGTBean> list = WhistleApplication.getInstance().getCurrentUser().getTgtBeans();
            long lastTime = PreferenceUtils.getLong("key_last_check_cas_time", 0L);
            // The interval defaults to 2 hours and takes getHours of the first ticket when the
            // list has a non-null first entry.
            int hours = 2;
            if (!CollectionUtils.isEmpty(list) && list.get(0) != null) {
                hours = list.get(0).getHours();
            }
            // The request is sent when isNeedCheck ends false. That happens when more than the
            // interval has passed since the last recorded check (2 hours is 7,200,000 ms, and a
            // never-set time of 0 always qualifies), or when TgtValidator.isExpired reports the
            // list as expired. Within the interval with live tickets, or when cloud config says no
            // CAS check is needed, nothing is sent.
            if (System.currentTimeMillis() - lastTime > hours * 60 * 60 * 1000) {
                isNeedCheck = false;
            } else if (TgtValidator.isExpired(list)) {
                isNeedCheck = false;
            } else {
                isNeedCheck = true;
            }
        } else {
            isNeedCheck = true;
        }

        if (!isNeedCheck) {
            ResponseCallback callback = new ResponseCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(HttpResponse2 res) {
                    DataObject<UserLoginResult> result = (DataObject<UserLoginResult>) res.data;
                    // Only an ok reply records the check time, so after a failed reply the old
                    // timestamp stays and the next call sends again.
                    if (result.isOk()) {
                        UserLoginResult loginResult = result.getData();
                        if (loginResult != null) {
                            UserBean newUser = app.getCurrentUser();
                            List<TGTBean> tgtBeans = loginResult.getTgtinfo();
                            if (!CollectionUtils.isEmpty(tgtBeans)) {
                                // 需要将expire过期时间转换为绝对时间
                                for (TGTBean tgt : tgtBeans) {
                                    // expires arrives as seconds counted from now, and adding the
                                    // current epoch seconds makes it absolute, e.g. 7200 at
                                    // 1000000 becomes 1007200; a value that fails to parse is
                                    // logged and kept unchanged.
                                    String expireStr = tgt.getExpires();
                                    if (!TextUtils.isEmpty(expireStr)) {
                                        try {
                                            long expireAbs = Long.parseLong(expireStr);
                                            long currentTime = System.currentTimeMillis() / 1000;
                                            expireAbs += currentTime;
                                            expireStr = expireAbs + "";
                                            tgt.setExpires(expireStr);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // New tickets replace the stored list only when the reply contains
                                // some; an empty or missing list keeps the old ones, and an empty
                                // pword likewise keeps the old one.
                                newUser.setTgtBeans(tgtBeans);
                            }
                            if (!TextUtils.isEmpty(loginResult.getPword())) {
                                newUser.setPword(loginResult.getPword());
                            }
                            // The current user, changed in place by the setters above, is handed
                            // back through app.setUser.
                            app.setUser(newUser);
                        }
                        //记录本次续命校验的时间
                        PreferenceUtils.putLong("key_last_check_cas_time", System.currentTimeMillis());
                    }
                }
            };


            final HashMap<String, String> params = new HashMap<>();
            // The stored tickets are sent as JSON, and a null pword is replaced so that the
            // parameter is never null.
            params.put("tgtinfo", JsonUtils.toJson(app.getCurrentUser().getTgtBeans()));
            String pword = app.getCurrentUser().getPword();
            params.put("pword", TextUtils.isEmpty(pword) ? "" : pword);
            params.put("student_number", app.getCurrentUser().getStudent_number());
            Type type = new TypeToken<DataObject<UserLoginResult>>() {}.getType();
            // The caller of checkCas gets no callback; the only effects are the updated user and
            // the stored check time.
            HttpResponse2 response = new HttpResponse2(400055,
                    "m=user&a=checkCasService", params, callback, type, HttpRequest.HttpMethod.GET);
            HttpExecutor.execute(response);
        }
    }

    /**
     * Static cache of the first ok cloud-config reply; once it is set, every later getCloudConfig
     * answers from it without a request, for the rest of the process.
     */
    private static HttpResponse2 configResponse = null;
    /**
     * The ENVIRONMENT meta-data value, looked up the first time it is needed.
     */
    private String environment = null;

    /**
     * Reads ENVIRONMENT from the application's manifest meta-data. While the result is null or
     * empty, each call repeats the lookup, and a missing package is only logged.
     */
    private String getEnvironment() {
        if (TextUtils.isEmpty(environment)) {
            try {
                environment = app.getPackageManager().getApplicationInfo(
                        app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(
                        "ENVIRONMENT");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return environment;
    }

    /**
     * Gets the config host string that the school-level requests are built on.
     */
    public void getCloudConfig(final ResponseCallback callback) {
        if (configResponse != null) {
            // A cached reply goes straight to the callback within this call, and no request is
            // made.
            callback.onResponse(configResponse);
            return;
        }
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<String> result = (DataObject<String>) res.data;
                if (result.isOk()) {
                    // Only ok replies are cached, so a failed reply leads to a fresh request on
                    // the next call.
                    configResponse = res;
                    LogUtils.info(TAG, "-------config url:  " + result.getData());
                }
                callback.onResponse(res);
            }
        };

        final HashMap<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("version", WhistleUtils.getAppVersionName(app));
        Type type = new TypeToken<DataObject<String>>() {}.getType();
        // Uses a full URL instead of an action query: the fixed cloud endpoint, then
        // appInfo.getConfInfoQuery(), then the environment string. The final argument is false
        // here, where the school-host requests pass true.
        HttpResponse2 response = new HttpResponse2(110001,
                "https://service.cloud.example/cloudIn/index.php" + app.appInfo.getConfInfoQuery()
                        + getEnvironment(), params, desCallback, type, HttpRequest.HttpMethod.GET, false);
        HttpExecutor.execute(response);
    }

    /**
     * Makes two requests in sequence: getCloudConfig yields a host, then getSchoolInfo is asked at
     * that host for domain. The caller gets the second reply, or the config reply itself when that
     * one was not ok.
     */
    public void getSchoolInfo(final String domain,final ResponseCallback callback) {
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<String> result = (DataObject<String>) res.data;
                if (result.isOk()) {
                    String configUrl = result.getData().trim();
                    if (!configUrl.contains("://")) {
                        configUrl = "https://" + configUrl;
                    }
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("domain", domain);
                    params.put("device", "android");
                    params.put("version", WhistleUtils.getAppVersionName(app));
                    Type type = new TypeToken<DataObject<GetSchoolCloudConfigResultBean>>() {}.getType();
                    // The caller's callback is passed unwrapped, so it receives the school-info
                    // reply directly.
                    HttpResponse2 response = new HttpResponse2(100015,
                            configUrl + app.appInfo.getConfInfoPath() + "&a=getSchoolInfo",
                            params, callback, type, HttpRequest.HttpMethod.GET, true);
                    HttpExecutor.execute(response);
                } else {
                    callback.onResponse(res);
                }
            }
        };
        // Entry point of the chain; with a cached config, the second request is issued within this
        // call.
        getCloudConfig(desCallback);
    }

    /**
     * Asks for update info for the running app version.
     */
    public void checkUserVersion(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_version", WhistleUtils.getAppVersionName(app));
        params.put("device_type", "android");
        // Compares by reference with the default user object, so user id, identity and verify are
        // sent only when a real user is signed in.
        if (WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser()) {
            params.put("", WhistleApplication.getInstance().getCurrentUser().getUser_id());
            params.put("identity", WhistleApplication.getInstance().getCurrentUser().getIdentity());
            params.put("verify", WhistleApplication.getInstance().getVerify());
        }
        // Needs cloudConfig to be loaded, or this line throws NullPointerException.
        params.put("school", WhistleApplication.getInstance().cloudConfig.getDomain());
        Type type = new TypeToken<DataObject<UpdateInfo>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400112,
                "m=user&a=userVersionOpt", params, callback, type, HttpRequest.HttpMethod.GET, true);
        HttpExecutor.execute(response);
    }

    /**
     * Reports msg_id as read and stores the read count from the reply.
     */
    public void setMsgReadState(final String msg_id, final ResponseCallback callback) {
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                // A reply with null data is dropped without calling back. With a null callback the
                // method returns before writing, so the read count reaches the database only when
                // a callback was given.
                if (res != null && res.data != null) {
                    if (callback == null) {
                        return;
                    }
                    DataObject<Integer> object = (DataObject<Integer>) res.data;
                    if (object.isOk()) {
                        NoticeManager noticeManager = app.noticeManager;
                        int readCount = object.getData();
                        ContentValues values = new ContentValues();
                        values.put("read_count", Integer.valueOf(readCount));
                        // The received-notice copy and the sent-message copy of msg_id get the
                        // same read_count, so the count is updated in whichever table holds the
                        // message.
                        noticeManager.messageDb.updateNotice(msg_id, values);
                        noticeManager.messageDb.updateMySend(msg_id, values);
                    }
                    callback.onResponse(res);
                }
            }
        };

        final HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msg_id);
        Type type = new TypeToken<DataObject<Integer>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100016,
                "m=orginfo&a=setMsgReadState", params, desCallback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Reports an app visit, with common statistics attached, and then reacts to the reply.
     */
    public void setAppPV(final String userId, int type, final String appId, final ResponseCallback callback) {
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                // The caller hears the reply first, and any broadcasts follow.
                if (callback != null) {
                    callback.onResponse(res);
                }
                // An ok reply whose bean has needShowAlert true sends the IP-reject alert
                // broadcast, carrying appId and the bean's notice text.
                if (res.data != null && ((DataObject<AppPVBean>) res.data).isOk() && ((DataObject<AppPVBean>) res.data).getData() != null) {
                    AppPVBean bean = ((DataObject<AppPVBean>) res.data).getData();
                    if (bean.needShowAlert()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("appId", appId);
                        bundle.putString("notice", bean.getNotice());
                        BroadcastUtils.send("com.prirarix.whistle.action_show_ip_reject_alert", bundle);
                    }
                } else if (res.data != null && ((DataObject<AppPVBean>) res.data).getStatus() == 60082) {
                    BroadcastUtils.send("com.prirarix.whistle.action_receive_app_disable", appId);
                    BroadcastUtils.send("com.prirarix.whistle.action_card_add_state_changed_4_main");
                }
            }
        };

        final HashMap<String, String> params = new HashMap<>();
        params.put("", userId);
        params.put("type", String.valueOf(type));
        params.put("app_id", appId);
        HashMap<String, String> map = new HashMap<>();
        // optfun is the map that StatisticClient.fillCommonParams fills, serialised to JSON and
        // sent as one field.
        StatisticClient.fillCommonParams(map);
        params.put("optfun", WhistleUtils.gson.toJson(map));
        TypeToken<DataObject<AppPVBean>> typeToken = new TypeToken<DataObject<AppPVBean>>() {};
        Type jsonType = typeToken.getType();
        HttpResponse2 response = new HttpResponse2(100019,
                "m=app&a=setAppPV", params, desCallback, jsonType, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Fetches scores of one type at a fixed page size of 45, with offset passed through as given.
     */
    public void getScoreList(String field, int offset, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", field);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(45));
        Type jsonType = new TypeToken<DataObject<ScoreList>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100057,
                "m=gift&a=getScoreList", params, callback, jsonType, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    public void getScore(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        Type jsonType = new TypeToken<DataObject<GiftHomeBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100059,
                "m=gift&a=getScore", params, callback, jsonType, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Fetches the failed-SMS list of msg_id at a fixed page size of 15.
     */
    public void getFailSMSList(String msg_id, int offset, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msg_id);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(15));
        Type jsonType = new TypeToken<DataObject<MsgReadState>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100060,
                "m=notice&a=getFailSMSList", params, callback, jsonType, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Posts group_id and limit and sends no offset.
     */
    public void getGroupUserInfo(String group_id, int limit, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("limit", String.valueOf(limit));
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100032,
                "m=imInfo&a=getGroupUserInfo", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * The int type is sent as its decimal string.
     */
    public void getUsrAuthority(int type, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        Type jsonType = new TypeToken<DataObject<AuthorityListBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100033,
                "m=authority&a=getUsrAuthority", params, callback, jsonType, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * Creates a custom authority group; the reply parses into a single GroupInfo.
     */
    public void setCustomAuthorityGroupInfo(String group_name, String group_num, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("group_name", group_name);
        params.put("group_num", group_num);
        Type jsonType = new TypeToken<DataObject<CustomOrgListBean.GroupInfo>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100036,
                "m=authority&a=setCustomAuthorityGroupInfo", params, callback, jsonType, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * offset is fixed at 0, so only the first limit entries are requested.
     */
    public void getAuthCustomGroupInfoLimit(String group_id, int limit, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("offset", "0");
        params.put("limit", String.valueOf(limit));
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100039,
                "m=authority&a=getAuthCustomGroupInfoLimit", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * On an ok reply the group list is refreshed before the caller is called, the same steps
     * GroupRefreshCallback takes; callback must not be null.
     */
    public void optCustomAuthorityGroupInfo(String group_id, String group_name, String group_num, int type, final ResponseCallback callback) {
        ResponseCallback desCallback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HttpResponse2 res) {
                DataObject<Object> dataObject = (DataObject<Object>) res.data;
                if (dataObject.isOk()) {
                    app.groupListManager.refreshGroupList();
                }
                callback.onResponse(res);
            }
        };
        final HashMap<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("group_name", group_name);
        params.put("group_num", group_num);
        params.put("type", String.valueOf(type));
        // ObjectTypeToken10 yields the plain DataObject<Object> type.
        Type jsonType = new ObjectTypeToken10(this).getType();
        HttpResponse2 response = new HttpResponse2(100038,
                "m=authority&a=optCustomAuthorityGroupInfo", params, desCallback, jsonType, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    public void getClassInfo(String identity, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("identity", identity);
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(100045,
                "m=kidsclass&a=getClassInfo", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * Posts no parameters and parses the reply as a card list.
     */
    public void collectCard(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<CardListResultBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400042,
                "m=app&a=collectCard", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /**
     * sort is sent as its decimal string, next to the app id.
     */
    public void addCard(String appId, int sort, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("sort", String.valueOf(sort));
        Type type = new ObjectTypeToken2(this).getType();
        HttpResponse2 response = new HttpResponse2(400044,
                "m=app&a=addCard", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    public void delCard(String appId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        Type type = new ObjectTypeToken3(this).getType();
        HttpResponse2 response = new HttpResponse2(400045,
                "m=app&a=delCard", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    public void getQRCode(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<WxServiceBean>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400020,
                "m=confInfo&a=getQRCode", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * Sends an empty parameter map.
     */
    public void setLanguage(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        Type type = new ObjectTypeToken4(this).getType();
        HttpResponse2 response = new HttpResponse2(400022,
                "m=confInfo&a=setLanguage", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /**
     * The reply parses into a list of RobotQBean.
     */
    public void getQuestion(String question_type, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("question_type", question_type);
        Type type = new RobotQListTypeToken(this).getType();
        HttpResponse2 response = new HttpResponse2(500013,
                "m=intelligence&a=getQuestion", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** Asks for a new captcha image for a sign-in that needs one. */
    public void checkVerifyImageCode(String code, String type, String studentNumber, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("type", type);
        params.put("student_number", studentNumber);
        HttpResponse2 response = new HttpResponse2(100042, "m=user&a=checkVerifyImageCode", params, callback,
                new CheckVerifyCodeResultTypeToken(this).getType(), HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** Gets a code for binding the WeChat notice service; lastCode is the code handed out before, or "". */
    public void getRandCode(String lastCode, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("rcode", lastCode);
        Type type = new AuthCodeTypeToken(this).getType();
        HttpResponse2 response = new HttpResponse2(400021,
                "m=confInfo&a=getRandCode", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** Unbinds the WeChat notice service from the signed-in user. */
    public void unbindWxService(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<String>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(400023,
                "m=confInfo&a=unbindWxService", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** The notices that the user sent (titles URL-encoded, times in seconds). */
    public void getMySendMsgList(String aid, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        Type type = new MySendNoticeListTypeToken(this).getType();
        HttpResponse2 response = new HttpResponse2(300003,
                "m=authority&a=getMySendMsgList", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** Revokes a notice that the user sent, from all its receivers. */
    public void noticeRevoke(String msgId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        Type type = new TypeToken<DataObject<Object>>() {}.getType();
        HttpResponse2 response = new HttpResponse2(300004,
                "m=authority&a=noticeRevoke", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /** Deletes a sent notice from the user's sent list; the data is true when it is gone. */
    public void deleteNotice(String aid, String msgId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("msg_id", msgId);
        // BooleanTypeToken parses the reply data as a Boolean.
        Type type = new BooleanTypeToken(this).getType();
        HttpResponse2 response = new HttpResponse2(300005,
                "m=authority&a=deleteNotice", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /** Hides a home card (app_id) from the user's home page. */
    public void hideCard(String appId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        Type type = new ObjectTypeToken5(this).getType();
        HttpResponse2 response = new HttpResponse2(400046,
                "m=app&a=hideCard", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(response);
    }

    /** One tip of the home page, by its id. */
    public void getCofigInfoTips(String tipsId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("tips_id", tipsId);
        // DataObjectType2 parses the reply data into a TipsBean.
        Type type = new DataObjectType2(this).getType();
        HttpResponse2 response = new HttpResponse2(500009,
                "m=confInfo&a=getCofigInfoTips", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** The school's apps in one state, such as "opening". */
    public void getSchoolAppsByStatus(String schoolId, String status, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("school", schoolId);
        params.put("list_type", status);
        // status is used both as list_type and as the action name, e.g. "opening" calls
        // m=app&a=opening.
        HttpResponse2 response = new HttpResponse2(400001, "m=app&a=" + status, params, callback,
                new GetAllSchoolAppResultTypeToken(this).getType(), HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** The school's business systems, in the order the user set (businessCardSort). */
    public void getBusinessAppList(ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        HttpResponse2 response = new HttpResponse2(500011, "m=app&a=getBusinessAppList", params, callback,
                new BusinessAppListTypeToken(this).getType(), HttpRequest.HttpMethod.GET);
        HttpExecutor.execute(response);
    }

    /** One announcement of a group; status 90021 when it has been deleted. */
    public void announceInfo(String announceId, String groupId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("announce_id", announceId);
        params.put("group_id", groupId);
        HttpExecutor.execute(new HttpResponse2(400050, "m=announce&a=info", params, callback,
                new AnnounceInfoTypeToken(this).getType(), HttpRequest.HttpMethod.GET));
    }

    /** Marks an announcement as read by the signed-in user. */
    public void announceSet(String announceId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("announce_id", announceId);
        HttpExecutor.execute(new HttpResponse2(400051, "m=announce&a=set", params, callback,
                new AnnounceSetTypeToken(this).getType(), HttpRequest.HttpMethod.POST));
    }

    /** Deletes an announcement of a group (group managers only). */
    public void announceDelete(String announceId, String groupId, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("announce_id", announceId);
        params.put("group_id", groupId);
        // Shares AnnounceSetTypeToken with announceSet, since both replies parse as
        // DataObject<Object>.
        HttpExecutor.execute(new HttpResponse2(400052, "m=announce&a=delete", params, callback,
                new AnnounceSetTypeToken(this).getType(), HttpRequest.HttpMethod.POST));
    }

    /** One page of the members who have read (readType 1) or not read (2) an announcement. */
    public void getAnnounceReadDetails(String announceId, int readType, int offset, int limit, ResponseCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("announce_id", announceId);
        params.put("read_type", String.valueOf(readType));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        // readType, offset and limit are all sent as decimal strings.
        HttpExecutor.execute(new HttpResponse2(400054, "m=announce&a=readDetails", params, callback,
                new AnnounceReadDetailsTypeToken(this).getType(), HttpRequest.HttpMethod.GET));
    }
}
