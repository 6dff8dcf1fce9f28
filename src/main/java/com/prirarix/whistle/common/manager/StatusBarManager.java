/*
 * A Service that posts, cancels and routes status-bar notifications. The constructor creates a
 * notification channel on Android O and above and registers a receiver for cancel broadcasts,
 * which onDestroy unregisters. showNotification builds a notification suited to the API level and
 * posts it under the caller's id. cancelNotification and cancelSystemMessages cancel posted
 * notifications and drop their ids from the string-id lists. onStartCommand handles a notification
 * tap: it copies the incoming intent and launches an activity chosen by login state and the int
 * "type" extra. resolvePushChannelType computes a value once and caches it in a field.
 */
package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.util.ActivityUtils;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.OSUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.module.notice.view.SystemMessagesActivity;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;
import com.vivo.push.PushClient;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 状态栏通知管理
 */
public class StatusBarManager extends Service{
    public Notification notification;
    // -1 表示尚未确定推送通道类型
    public int pushChannelType = -1;
    // 用于接收取消请求通知的广播
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        // Reads the msg_id extra and parses it as a decimal int, so "42" cancels notification 42.
        // A missing or empty extra does nothing. A non-numeric value throws NumberFormatException,
        // which is caught and printed.
        @Override
        public final void onReceive(Context context, Intent intent) {
            // 接收到 "取消消息通知" 的请求，取消对应的通知
            String msgId = intent.getStringExtra(MSG_ID);
            if (!TextUtils.isEmpty(msgId)) {
                try {
                    int id = Integer.parseInt(msgId);
                    notificationManager.cancel(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The same extra key is read by the cancel receiver and by onStartCommand, where it carries a
     * message or agenda id as a string.
     */
    private static final String MSG_ID = "msg_id";

    /**
     * Ids are stored as decimal strings. cancelNotification removes String.valueOf(id), so an
     * entry only matches when it has that exact form, e.g. 7 matches "7".
     */
    public ArrayList<String> appMessageIds = new ArrayList<>();
    public ArrayList<String> systemMessageIds = new ArrayList<>();
    public ArrayList<String> noticeIds = new ArrayList<>();
    public ArrayList<String> calendarIds = new ArrayList<>();
    private Notification placeholderNotification;
    private int instanceId = this.hashCode();
    public WhistleApplication whistleApp= WhistleApplication.getInstance();
    /**
     * Fields initialize in declaration order, so whistleApp is set before this line uses it. Both
     * are ready before the constructor body runs.
     */
    public NotificationManager notificationManager = (NotificationManager) whistleApp.getSystemService(Context.NOTIFICATION_SERVICE);
    public NotificationChannel channel;

    /**
     * The channel id is the package name. Below O, channel stays null; showNotification reads it
     * only on O and above. The receiver is registered on the application context, and onDestroy
     * unregisters it on that same context.
     */
    public StatusBarManager() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            /** 创建channelID **/
            channel = new NotificationChannel(whistleApp.getPackageName(), "whistle_chanel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            /** 是否在桌面icon右上角展示小红点 **/
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(channel);
        }
        placeholderNotification = new Notification(R.drawable.notification_notice_head, "",
                System.currentTimeMillis());
        IntentFilter cancelNotificationFilter = new IntentFilter("com.prirarix.whistle.cancel_notification");
        WhistleApplication.getInstance().registerReceiver(cancelReceiver,cancelNotificationFilter);
    }
    /**
     * 显示推送消息
     */
    public final void showNotification(int id,String ticker,String title,String text , PendingIntent pendingIntent) {
        // 通知内容
        Notification build;
        // On O and above, the builder is bound to the channel, so sound, lights and vibration come
        // from the channel settings. Below O, they are set on each notification. Posting with an
        // id that is already shown replaces that notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // channel is non-null here because the constructor created it under the same API
            // check.
            Notification.Builder builder = new Notification.Builder(whistleApp, channel.getId());
            builder
                    .setSmallIcon(R.drawable.notification_notice_head_h)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    // 设置通知发送时间
                    .setWhen(System.currentTimeMillis())
                    // 设置通知的logo
                    .setLargeIcon(BitmapFactory.decodeResource(whistleApp.getResources(), R.drawable.notification_notice_head));
            build = builder.build();
        } else {
            // 创建一个NotificationCompat.Builder对象
            NotificationCompat.Builder builder = new NotificationCompat.Builder(whistleApp)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    // 设置通知发送时间
                    .setWhen(System.currentTimeMillis())
                    // 设置接收通知时的提示方式，此处为提示声音
                    .setDefaults(Notification.DEFAULT_SOUND)
                    // 设置通知优先级
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    // 设置接收通知时的闪光灯发光效果 (两个 500 分别代表 LED 灯亮起的时长和暗去的时长)
                    .setLights(Color.GREEN, 500, 500)
                    // 设置通知的logo
                    .setLargeIcon(BitmapFactory.decodeResource(whistleApp.getResources(), R.drawable.notification_notice_head));

            // From Lollipop on, the small icon uses the _h drawable and private lock-screen
            // visibility. Older versions use the plain icon.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // 设置通知状态栏图标 (5.0及以上使用白色透明图标)
                builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setSmallIcon(R.drawable.notification_notice_head_h);
            } else {
                builder.setSmallIcon(R.drawable.notification_notice_head);
            }

            build = builder.build();
        }
        // 使用NotificationManager 管理通知
        notificationManager.notify(id, build);
    }

    /**
     * 取消通知
     *
     */
    public final void cancelNotification(int id , int typs) {
        // 通过 NotificationManager 取消指定 id 的状态栏通知
        notificationManager.cancel(id);
        // typs 2 means app messages and 3 means system messages, the same values onStartCommand
        // uses for type. Any other value only cancels the notification.
        if (typs == 2) {
            appMessageIds.remove(String.valueOf(id));
        } else if (typs == 3) {
            systemMessageIds.remove(String.valueOf(id));
        }
    }
    /**
     * 移除系统通知消息
     */
    public final void cancelSystemMessages() {
        // Every stored entry must parse as a decimal int. A non-numeric entry throws inside the
        // loop, before the list is cleared.
        Iterator<String> ite = systemMessageIds.iterator();
        while (ite.hasNext()) {
            String id = ite.next();
            notificationManager.cancel(Integer.parseInt(id));
        }
        // The list is cleared only after each id has been cancelled.
        systemMessageIds.clear();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("StatusBarService", "StatusBarService onStartCommand" + hashCode());

        // The copy keeps all extras for the target activity. The class set here is replaced in
        // each branch that starts an activity.
        Intent mIntent = new Intent(intent);
        mIntent.setClass(whistleApp, StatusBarManager.class);

        WhistleApplication myApp = (WhistleApplication) getApplicationContext();
        // A missing type extra defaults to 0, which opens the notice detail screen.
        int type = intent.getIntExtra("type", 0);

        // Login is checked first, so a logged-out user always goes to the welcome screen, whatever
        // the type.
        if (!myApp.isLoggedIn()) {
            mIntent.setClass(this, WelcomeActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (type == 0) {
            mIntent.setClass(this, NoticeDetailActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (2 == type) {
            mIntent.setClass(this, AppMessageDetailActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (3 == type) {
            mIntent.setClass(this, SystemMessagesActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (4 == type) {
            // Type 4 relaunches the class of the current top activity. If there is none, nothing
            // is started.
            if (whistleApp.topActivity != null) {
                mIntent.setClass(this, whistleApp.topActivity.getClass());
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                // 处理日程消息点击
                if (whistleApp.cloudConfig.isScheduleOpen()
                        && !(whistleApp.topActivity instanceof MainActivity)) {
                    // The agenda reminder is fetched only when the cloud config enables schedules
                    // and MainActivity is not on top. Missing times default to 0.
                    String agendaId = intent.getStringExtra(MSG_ID);
                    final long remindTime = intent.getLongExtra("remind_time", 0L);
                    final long startTime = intent.getLongExtra("start_time", 0L);
                    if (!TextUtils.isEmpty(agendaId)) {
                        // The detail request is asynchronous. The callback casts the result to
                        // AgendaBean and skips the reminder when it is null.
                        com.prirarix.calendar.helper.AgendaHelper.getAgendaDetail(agendaId, new BaseHttpCallback() {

                            @Override
                            public final void afterReq(Object data) {
                                final AgendaBean agendaBean = (AgendaBean) data;
                                if (agendaBean != null) {
                                    com.prirarix.calendar.helper.AgendaHelper.showAgendaReminder(agendaBean,remindTime, startTime);
                                }
                            }
                        });
                    }

                }
            }
        } else if (5 == type) {
            // If MainActivity is on top and the app is in the foreground, today's calendar is
            // selected directly. Otherwise MainActivity is launched with CLEAR_TOP.
            Activity currentActivity = whistleApp.topActivity;
            if (currentActivity instanceof MainActivity && ActivityUtils.isAppForeground(whistleApp)) {
                ((MainActivity) currentActivity).selectCalendarToday();
            } else {
                mIntent.setClass(this, MainActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        }

        // 从应用消息列表中移除已处理的消息
        if (2 == type) {
            // This runs even when the user was sent to the welcome screen. The id is removed using
            // the raw extra string, so a missing extra matches no stored id.
            String msgId = intent.getStringExtra(MSG_ID);
            appMessageIds.remove(msgId);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        // This unregisters the receiver that the constructor registered.
        WhistleApplication.getInstance().unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }
    /**
     * -1 means the value is not yet resolved. The first call sets 1110, or 1111 if any of the four
     * checks passes, then falls back to 1110 when pushToken is empty. For example, a MIUI ROM with
     * an empty token goes 1110, then 1111, then 1110. Later calls return the cached value even if
     * pushToken changes.
     */
    public final int resolvePushChannelType(Context context) {
        if (pushChannelType != -1) {
            return pushChannelType;
        }
        pushChannelType = 1110;
        if (OSUtils.ROM_TYPE.MIUI.getName().equals(OSUtils.getRomType(context))
                || OSUtils.isHuaweiIdUpdateRequired(context)
                || PushClient.getInstance(context).isSupport()
                || com.heytap.mcssdk.PushManager.isSupportPush(context)) {
            pushChannelType = 1111;
        }
        if (pushChannelType != 1110 && TextUtils.isEmpty(whistleApp.pushToken)) {
            pushChannelType = 1110;
        }
        return pushChannelType;

    }



}
