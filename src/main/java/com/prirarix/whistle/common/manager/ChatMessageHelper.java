/*
 * Builds, forwards and sends chat messages through the Hyphenate EMClient SDK, and also starts
 * file uploads and downloads, places a popup next to a view, and lists, orders and marks read the
 * local conversations. Forwarding runs sendUserMessage or sendToGroup into sendMessageAsync, which
 * calls buildForwardMessage on an IO thread and sends the result on the main thread.
 * buildForwardMessage copies the source message's kind-specific attributes into a new message and
 * finishes it with attachUserAndVersionInfo. That method stamps sender info and per-kind
 * minimum-version JSON, sets a status callback and fires a score request. The static version
 * strings are read from the application's appInfo when the class loads, so WhistleApplication must
 * already be initialised.
 */
package com.prirarix.whistle.common.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.MessageBus;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.FileUploadTask;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ObjectTypeToken;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.ServerAddress;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.FileUploader;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageHelper {

    static final String TAG = ChatMessageHelper.class.getSimpleName();
    /**
     * These version strings are resolved once, at class initialisation. Each pair fills the
     * "android" entry and a second entry of the version JSON for one message kind.
     */
    private static final String defaultTextVersion = WhistleApplication.getInstance().appInfo.getVersionName();
    private static final String defaultTextVersionKey = WhistleApplication.getInstance().appInfo.getVersionName();
    
    private static final String imageVersion = WhistleApplication.getInstance().appInfo.getVersionName();
    private static final String imageVersionKey = WhistleApplication.getInstance().appInfo.getVersionName();
    
    private static final String voiceVersion = WhistleApplication.getInstance().appInfo.getVersionName();
    private static final String voiceVersionKey = WhistleApplication.getInstance().appInfo.getVersionName();
    
    /**
     * fileMinVersion and fileMinVersionKey go into min_requirement for file messages (msg_type 1);
     * the fileNew pair below fills the same slot in new_min_requirement.
     */
    private static final String fileMinVersion = WhistleApplication.getInstance().appInfo.getVersion5_10_0();
    private static final String fileMinVersionKey = WhistleApplication.getInstance().appInfo.getVersion5_10_0();
    
    private static final String fileNewVersion = WhistleApplication.getInstance().appInfo.getVersion5_9_6();
    private static final String fileNewVersionKey = WhistleApplication.getInstance().appInfo.getVersion5_9_6();

    /**
     * appVersion, announceVersion and forwardVersion fill both entries of both requirement
     * objects, for msg_type 2, 3 and 6 respectively.
     */
    private static final String appVersion = WhistleApplication.getInstance().appInfo.getVersion6_0_4();

    private static final String  announceVersion = WhistleApplication.getInstance().appInfo.getVersion6_1_0();

    private static final String forwardVersion = WhistleApplication.getInstance().appInfo.getVersion6_4_0();

    /**
     * Wraps uploadUrl in an HttpResponse2 with request code 200001 aimed at the upload server, and
     * runs the FileUploadTask on the shared HttpExecutor.EXECUTOR. It returns the already started
     * task to the caller.
     */
    public static FileUploadTask startHttpRequest(Activity activity, String uploadUrl, ResponseCallback responseCallback, FileUploader.UploadProgressListener listener) {
        HttpResponse2 httpResponse = new HttpResponse2(200001, ServerAddress.getUploadServer(), uploadUrl, responseCallback);
        FileUploadTask task = new FileUploadTask(httpResponse, activity, listener);
        task.executeOnExecutor(HttpExecutor.EXECUTOR, new Void[0]);
        return task;
    }

    /**
     * 下载消息附带的文件
     */
    public static FileDownloader.DownloadTask downloadMessageFile(final EMMessage emMessage,
                                                             final FileDownloader.DownloadCallback downloadFileCallback) {
        // The save path is the download directory plus a name built from the message's file_name
        // and its message id. The remote location comes from the file_path attribute.
        try {
            String filename = emMessage.getStringAttribute("file_name", "");
            String filePath = emMessage.getStringAttribute("file_path", "");
            String daStr = emMessage.getMsgId();
            String daFName = WhistleUtils.getDownloadDir();
            String savePath = daFName + File.separator + WhistleUtils.getDownloadFileName(filename, daStr);

            // A message without a file_path yields null. Any exception also yields null, so
            // callers must handle a null task.
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(savePath)) {
                LogUtils.e(TAG,"download file failed :  filePath or savePath is null");
                return null;
            }

            return FileDownloader.download(filePath, savePath,  downloadFileCallback,  true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The roles are swapped against the names: anchor is the popup's content and popView is the
     * on-screen view it is placed against. mCommonActivity must be a TitleBarActivity or the cast
     * further down throws.
     */
    public static PopupWindow showPopupAboveView(final Context mCommonActivity, final View anchor, final View popView) {
        int[] location = new int[2];
        popView.getLocationInWindow(location);
        final PopupWindow popupWindow = new PopupWindow();
        // Measuring the content with UNSPECIFIED specs gives its natural size before it is shown,
        // which the x/y math needs.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        anchor.measure(w, h);
        popupWindow.setContentView(anchor);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        // Centres the popup over popView. For example, with popView at x=300 and 200 wide and the
        // content 100 wide, x = 300 - 50 + 100 = 350, so the content spans 350 to 450 around
        // popView's centre at 400.
        int x = location[0] - anchor.getMeasuredWidth() / 2 + popView.getMeasuredWidth() / 2;
        int y = location[1] - anchor.getMeasuredHeight();

        // If placing the popup above would put it under the title bar plus status bar, it flips
        // below popView instead.
        if (y < ((TitleBarActivity) mCommonActivity).getTitleHeight() + AppDialogUtils.getStatusBarHeight(mCommonActivity))
            y = location[1] + popView.getMeasuredHeight();

        // popView's parent supplies the window token. Because of the transparent background and
        // outside-touchable setting, touches outside can dismiss the popup while it stays
        // non-focusable.
        popupWindow.showAtLocation((View) popView.getParent(), Gravity.LEFT | Gravity.TOP, x, y);
        return popupWindow;
    }

    /**
     * Sends the given message unchanged except for the forced group chat type. Unlike the
     * forwarding path it adds no user or version info, and exceptions are only printed.
     */
    public static void sendGroupMessage(final EMMessage emMessage) {
        try {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(emMessage);
            // 更新会话列表
            BroadcastUtils.send("com.prirarix.whistle.action_create_conversation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给某用户
     *
     * @param emMessage：本地的msgStr
     * @param userInfoBean：用户信息
     */
    public static void sendUserMessage(final EMMessage emMessage, UserBean userInfoBean) {
        // Caches the recipient's UserBean under its user_id only when nothing is cached for its
        // jid, so an existing entry is not replaced. It then forwards the message to the jid as a
        // one-to-one chat.
        String jid = userInfoBean.getJid();
        if (WhistleApplication.getInstance().noticeManager.getUserInfo(jid) == null)
            WhistleApplication.getInstance().noticeManager.cacheUserInfo(userInfoBean.getUser_id(), userInfoBean);
        sendMessageAsync(emMessage, jid, EMMessage.ChatType.Chat);
    }

    /**
     * 发送消息到某个群
     */
    public static void sendToGroup(EMMessage emMessage, String mTargetId) {
        sendMessageAsync(emMessage, mTargetId,  EMMessage.ChatType.GroupChat);
    }

    /**
     * 在后台线程构建转发消息，再在主线程发送
     */
    @SuppressLint("CheckResult")
    private static void sendMessageAsync(final EMMessage emMessage, final String to, final EMMessage.ChatType type) {
        try {
            Observable.create(new ObservableOnSubscribe<EMMessage>() {
                @Override
                public void subscribe(ObservableEmitter<EMMessage> emitter) throws Exception {
                    // Building may read files and the image cache, so it runs on Schedulers.io().
                    // observeOn switches to the main thread so the toasts and sending happen
                    // there.
                    emitter.onNext(buildForwardMessage(emMessage, to));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EMMessage>() {
                @Override
                public void accept(EMMessage msg) throws Exception {
                    if (msg == null) {
                        MessageToast.showText("");
                    } else {
                        // The chat type is set here because buildForwardMessage creates every
                        // message with the SDK's default type.
                        msg.setChatType(type);
                        EMClient.getInstance().chatManager().sendMessage(msg);
                        // 更新会话列表
                        BroadcastUtils.send("com.prirarix.whistle.action_create_conversation");
                        // 图片消息更新列表
                        if (msg.getType() == EMMessage.Type.IMAGE) {
                            BroadcastUtils.send("com.prirarix.whistle.chat_refresh_list");
                        }
                        // The success toast is shown as soon as sendMessage returns, not when
                        // delivery is confirmed. Delivery results arrive through the status
                        // callback set in attachUserAndVersionInfo.
                        MessageToast.showResId(BaseApplication.getAppContext(), R.string.core_sent);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A message that could not be built (null included, which Rx can't emit).
                    MessageToast.showText("");
                }
            });
        } catch (Exception e) {
            // This catch covers only building the Rx chain. Failures inside buildForwardMessage
            // reach the Throwable consumer instead.
            e.printStackTrace();
        }
    }

    /**
     * 构建转发消息
     */
    private static EMMessage buildForwardMessage(EMMessage emMessage, String to) {
        // Types other than TXT and IMAGE get this empty-body text message back from the default
        // branch, without user or version info.
        EMMessage msg = EMMessage.createTxtSendMessage("", to);
        switch (emMessage.getType()) {
            case TXT:
                // For TXT messages, msg_type picks the custom kind: 1 is a file, 2 is an app, and
                // 6 is copied with its feedback, url and action_info. Any other value is treated
                // as plain text.
                if (emMessage.getIntAttribute("msg_type", 0) == 1) {
                    String fileName = emMessage.getStringAttribute("file_name", "");
                    String fileServerPath = emMessage.getStringAttribute("file_path", "");
                    String fileLocalPath = emMessage.getStringAttribute("file_local_path", "");
                    long fileSize = emMessage.getLongAttribute("file_size", 0L);
                    long createTime = emMessage.getLongAttribute("file_create_time", 0L);
                    // A forwarded file keeps its server path and metadata. file_download_state is
                    // reset to 0 and the in-progress flag to false, so the recipient's copy starts
                    // out not downloaded.
                    msg = EMMessage.createTxtSendMessage("" + fileName, to);
                    msg.setAttribute("msg_type", 1);
                    msg.setAttribute("file_name", fileName);
                    msg.setAttribute("file_path", fileServerPath);
                    msg.setAttribute("file_local_path", fileLocalPath);
                    msg.setAttribute("file_size", fileSize);
                    msg.setAttribute("file_download_state", 0);
                    // file_type is the text after the last dot, so "report.pdf" gives "pdf". With
                    // no dot, lastIndexOf returns -1 and the whole name is used.
                    msg.setAttribute("file_type", fileName.substring(fileName.lastIndexOf(".") + 1));
                    msg.setAttribute("file_create_time", createTime);
                    msg.setAttribute("file_download_ing_state", false);
                    attachUserAndVersionInfo(msg);
                    return msg;
                } else if (emMessage.getIntAttribute("msg_type", 0) == 2) {
                    // App messages return straight from forwardAppMessage and skip the attach call
                    // at the end of this method.
                    return forwardAppMessage(emMessage, to);
                } else if (emMessage.getIntAttribute("msg_type", 0) == 6) {
                    msg = EMMessage.createTxtSendMessage(((EMTextMessageBody) emMessage.getBody()).getMessage(), to);
                    msg.setAttribute("msg_type", 6);
                    msg.setAttribute("", emMessage.getStringAttribute("",""));
                    msg.setAttribute("feedback", emMessage.getIntAttribute("feedback",0));
                    msg.setAttribute("url", emMessage.getStringAttribute("url",""));
                    msg.setAttribute("action_info", emMessage.getStringAttribute("action_info", ""));
                    attachUserAndVersionInfo(msg);
                    return msg;
                } else {
                    // Plain text keeps only the body text; the source's custom attributes are
                    // dropped. The break leads to attachUserAndVersionInfo below.
                    msg = EMMessage.createTxtSendMessage(((EMTextMessageBody) emMessage.getBody()).getMessage(), to);
                }
                break;
            case IMAGE:
                EMImageMessageBody imageMessageBody = (EMImageMessageBody) emMessage.getBody();
                // Uses the image's local file when it still exists, otherwise the image loader's
                // cached file for the remote URL. Passing false to createImageSendMessage asks the
                // SDK not to send the full original image.
                File file = new File(imageMessageBody.getLocalUrl());
                if (file.exists()) {
                    msg = EMMessage.createImageSendMessage(imageMessageBody.getLocalUrl(), false, to);
                } else {
                    msg = EMMessage.createImageSendMessage(ImageLoader2.getCachedFile(BaseApplication.getAppContext(),
                            imageMessageBody.getRemoteUrl()).getPath(), false, to);
                }
                // A null return here makes sendMessageAsync's emitter reject the value, so the
                // user sees the error toast.
                if (msg == null) {
                    LogUtils.e(TAG, "get replay image failed ! url : " + imageMessageBody.getRemoteUrl());
                    return null;
                }
                break;
            default:
                return msg;
        }
        attachUserAndVersionInfo(msg);
        return msg;
    }

    /**
     * 构建公告消息
     *
     * @param announceId   通告id
     * @param title        通告名称
     * @param contents     通告内容
     * @param to           接收方
     */
    public static EMMessage createAnnouncementMessage(String announceId, String title, String contents, String to) {
        // The body text is the title. The full text travels only in the announce_content
        // attribute, and msg_type 3 marks the message as an announcement.
        EMMessage msg = EMMessage.createTxtSendMessage(title, to);
        msg.setAttribute("announce_id", announceId);
        msg.setAttribute("msg_type", 3);
        msg.setAttribute("announce_title", title);
        msg.setAttribute("announce_content", contents);
        attachUserAndVersionInfo(msg);
        return msg;
    }

    /**
     * 构建应用消息
     */
    public static EMMessage createAppMessage(String appId, String appName, String appurl, String appiconUrl, String to) {
        // The app name is the body text and msg_type 2 marks an app message. The id, URL and icon
        // travel as attributes.
        EMMessage msg = EMMessage.createTxtSendMessage(appName, to);
        msg.setAttribute("msg_type", 2);
        msg.setAttribute("app_id", appId);
        msg.setAttribute("app_name", appName);
        msg.setAttribute("app_url", appurl);
        msg.setAttribute("app_icon_url", appiconUrl);
        attachUserAndVersionInfo(msg);
        return msg;
    }

    /**
     * 转发应用消息
     */
    private static EMMessage forwardAppMessage(EMMessage message, String to) {
        // If the source has no recipient, the caller's own message object is modified and reused
        // rather than copied. That path gets no attachUserAndVersionInfo call here.
        EMMessage msg = null;
        if (TextUtils.isEmpty(message.getTo())) {
            message.setTo(to);
            msg = message;
        } else {
            try {
                // getStringAttribute without a default throws HyphenateException when an attribute
                // is missing. That falls back to a plain text error message addressed to the same
                // recipient.
                String appurl = message.getStringAttribute("app_url");
                msg = ChatMessageHelper.createAppMessage(message.getStringAttribute("app_id"), message.getStringAttribute("app_name"),
                        appurl, message.getStringAttribute("app_icon_url"), to);
            } catch (HyphenateException e) {
                e.printStackTrace();
                msg = EMMessage.createTxtSendMessage("转发应用错误", to);
            }
        }
        return msg;
    }

    /**
     * 给消息附加用户信息和版本要求
     */
    public static void attachUserAndVersionInfo(EMMessage message) {
        // The current user is cloned so that clearing the ticket fields below does not touch the
        // app's live user object. Those fields are stripped before the user is serialised into
        // user_info.
        UserBean mUser = WhistleApplication.getInstance().getCurrentUser();
        UserBean userBeanClone = null;
        try {
            userBeanClone = (UserBean) mUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (userBeanClone != null) {
            userBeanClone.setCasTgt(null);
            userBeanClone.setTgtBeans(null);
        }
        // If cloning failed, Gson turns null into "null", the JSONObject constructor throws, and
        // user_info stays an empty object.
        String userInfoStr = WhistleUtils.gson.toJson(userBeanClone);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(userInfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("user_info", jsonObject);
        message.setAttribute("version_name", WhistleUtils.getAppVersionName(WhistleApplication.getInstance()));
        message.setAttribute("",  "3.2.2" );
        message.setAttribute("sdk_type", "android");

        JSONObject jsonObjectMR = new JSONObject();
        try {

            // Picks the min_requirement versions by type and msg_type. A file text message gets
            // fileMinVersion, for example. Types other than TXT, IMAGE and VOICE get an empty
            // object.
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getIntAttribute("msg_type", 0) == 1) {
                    jsonObjectMR.put("android", fileMinVersion);
                    jsonObjectMR.put("", fileMinVersionKey);
                } else if (message.getIntAttribute("msg_type", 0) == 2) {
                    jsonObjectMR.put("android", appVersion);
                    jsonObjectMR.put("", appVersion);
                } else if(message.getIntAttribute("msg_type", 0) == 3){
                    jsonObjectMR.put("android", announceVersion);
                    jsonObjectMR.put("", announceVersion);
                } else if(message.getIntAttribute("msg_type", 0) == 6){
                    jsonObjectMR.put("android", forwardVersion);
                    jsonObjectMR.put("", forwardVersion);
                } else {
                    jsonObjectMR.put("android", defaultTextVersion);
                    jsonObjectMR.put("", defaultTextVersionKey);
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                jsonObjectMR.put("android", imageVersion);
                jsonObjectMR.put("", imageVersionKey);
            } else if (message.getType() == EMMessage.Type.VOICE) {
                jsonObjectMR.put("android", voiceVersion);
                jsonObjectMR.put("", voiceVersionKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.setAttribute("min_requirement", jsonObjectMR);
        // 增加new_min_requriment
        JSONObject jsonObjectNMR = new JSONObject();
        try {
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getIntAttribute("msg_type", 0) == 1) {
                    jsonObjectNMR.put("android", fileNewVersion);
                    jsonObjectNMR.put("", fileNewVersionKey);
                } else if (message.getIntAttribute("msg_type", 0) == 2) {
                    jsonObjectNMR.put("android", appVersion);
                    jsonObjectNMR.put("", appVersion);
                } else if(message.getIntAttribute("msg_type", 0) == 3){
                    jsonObjectNMR.put("android", announceVersion);
                    jsonObjectNMR.put("", announceVersion);
                } else if(message.getIntAttribute("msg_type", 0) == 6){
                    jsonObjectNMR.put("android", forwardVersion);
                    jsonObjectNMR.put("", forwardVersion);
                } else {
                    jsonObjectNMR.put("android", defaultTextVersion);
                    jsonObjectNMR.put("", defaultTextVersionKey);
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                jsonObjectNMR.put("android", imageVersion);
                jsonObjectNMR.put("", imageVersionKey);
            } else if (message.getType() == EMMessage.Type.VOICE) {
                jsonObjectNMR.put("android", voiceVersion);
                jsonObjectNMR.put("", voiceVersionKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("new_min_requirement", jsonObjectNMR);
        // 发送成功后通知消息状态变化
        final EMMessage msg = message;
        // This replaces any status callback the message already had. On success the message is
        // posted on MessageBus so listeners can refresh its state; errors are only logged.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                MessageBus.getInstance().post(msg);
                LogUtils.d(TAG, "send Success: "+msg);
            }
            @Override
            public void onError(int i, String s) {
                LogUtils.d(TAG, "send onError: "+i);
            }
            @Override
            public void onProgress(int i, String s) {
            }
        });

        //发送消息增加积分
        ApiClient apiClient = ApiClient.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("task_type", "3");
        Type type = new ObjectTypeToken(apiClient).getType();
        HttpExecutor.execute(new HttpResponse2(100053, "m=gift&a=setTaskScore", params,
                null, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 将会话列表中未读消息置为已读
     */
    public static void markAllConversationsRead() {
        // Only the conversations getSortedConversations returns are marked, so empty ones and a
        // filtered-out "admin" conversation keep their state.
        for (EMConversation conversation : getSortedConversations()) {
            conversation.markAllMessagesAsRead();
        }
        // The notifier is reset only when EaseUI and its notifier exist. The broadcast lets unread
        // badges refresh.
        if (EaseUI.getInstance() != null && EaseUI.getInstance().getNotifier() != null) {
            EaseUI.getInstance().getNotifier().reset();
        }
        BroadcastUtils.send("com.prirarix.whistle.converastion_unread_changed");
    }

    /**
     * 返回有消息的会话，按最后一条消息时间从新到旧排序
     */
    public static List<EMConversation> getSortedConversations() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();
        // Iteration holds the map's monitor. A conversation is kept only if it has loaded
        // messages, and the "admin" one only when the cloud config enables the robot.
        synchronized (conversations) {
            boolean isAdminRobotEnable = WhistleApplication.getInstance().cloudConfig.isRobotEnable();
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0 && (!conversation.conversationId().equals("admin")||isAdminRobotEnable)) {
                    // The last-message time is captured here, so the sort compares this snapshot
                    // rather than live values.
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // If sorting throws, the error is printed and the list is returned in map order.
            sortConversationList(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }
    private static void sortConversationList(List<Pair<Long, EMConversation>> conversationList) {
        // Orders newest first: for times 100 and 200, compare(100, 200) returns 1, so 200 sorts
        // ahead. Equal times return 0, and Collections.sort is stable, so ties keep their map
        // order.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first.longValue() > con1.first.longValue()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }
}
