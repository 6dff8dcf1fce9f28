/*
 * Tracks DownloadManager downloads by id, shows one custom progress notification per download, and
 * stops itself once no ids remain. Each start intent adds a downloadId and posts a 0%
 * notification. A ContentObserver on the downloads provider runs updateDownloadProgress on each
 * change; that pass queries every tracked id, recomputes its percentage, reposts its notification
 * and drops completed ids. A broadcast carrying notifyId removes an id early. Notification ids are
 * the download ids cast to int, and at 100% tapping the notification opens OpenFileActivity with
 * the file path.
 */
package com.prirarix.whistle.module.browser.utils;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.module.browser.view.OpenFileActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载服务，显示文件下载进度，也用来跟随文件下载列表，决定是否关闭
 **/
public class DownloadService extends Service {

    /**
     * This throttles completion handling. A successful download is removed only when more than a
     * second has passed since the previous removal, so a second completion inside that window
     * stays tracked until a later change.
     */
    private long lastNotifyTime;
    private DownloadObserver observer;
    /**
     * Iteration runs over a snapshot, so removals made during the update loop or by the stop
     * receiver do not disturb it.
     */
    private CopyOnWriteArrayList<Long> downloadIds;
    private BroadcastReceiver stopReceiver;

    public DownloadService() {
    }

    private static void updateDownloadProgress(DownloadService service) {
        // 循环 downloadIds，看还有没有后台下载的任务，如果有就显示多个通知
        List<Long> needRemove = new ArrayList<>();
        for (long finalDownloadId : service.downloadIds) {
            DownloadManager.Query query = new DownloadManager.Query()
                    .setFilterById(finalDownloadId);
            Cursor cursor = null;
            try {
                DownloadManager downloadManager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);

                cursor = downloadManager.query(query);
                // An id that DownloadManager no longer knows gives an empty cursor; it is skipped
                // without being removed.
                if (cursor != null && cursor.moveToFirst()) {
                    int downloading = cursor.getInt(cursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int downloadTotal = cursor.getInt(cursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    );

                    LogUtils.debug("downloadUpdate: ", downloading + " " + downloadTotal + " " + status);
                    int num = 0;
                    // A successful status forces 100. Otherwise the ratio is formatted in US
                    // locale with two decimals, so the decimal point stays parseable, and then
                    // scaled. For example, 1000 of 4000 bytes gives 0.25 and num 25, while an
                    // unknown total of 0 or less leaves num at 0.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        num = 100;
                    } else {
                        if (downloading > 0 && downloadTotal > 0) {
                            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                            numberFormat.setMaximumFractionDigits(2);
                            String percent = numberFormat.format((float) downloading / downloadTotal);
                            LogUtils.debug("downloadUpdate: ", "percent : " + percent);
                            // 转换小数为整数 num = 0.22 * 100 --> num = 22
                            num = (int) (Float.valueOf(percent) * 100);
                            LogUtils.debug("downloadUpdate: ", "num : " + num);
                        }
                    }
                    String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String filePath = "";
                    // SDK 23 以上从 local_uri 解析文件路径
                    if (Build.VERSION.SDK_INT > 23) {
                        if (path != null) {
                            path = Uri.parse(path).getPath();
                            filePath = path;
                        }
                    } else {
                        filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    // Reusing the download id as the notification id makes each pass replace that
                    // download's notification in place.
                    Notification notification = buildNotification(service, num, new Long(finalDownloadId).intValue(), filePath);
                    NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(new Long(finalDownloadId).intValue(), notification);
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - service.lastNotifyTime > 1000) {
                            MessageToast.showText("");
                            LogUtils.info("downloadUpdate", status + "");
                            service.lastNotifyTime = System.currentTimeMillis();
                            needRemove.add(finalDownloadId);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (needRemove.size() > 0) {
                service.downloadIds.removeAll(needRemove);
            }

            // Once every tracked id has been removed, the service stops itself.
            if (service.downloadIds.size() == 0) {
                service.stopSelf();
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Descendants are observed, so a change to any download, tracked or not, triggers a full
        // update pass.
        Uri myDownloads = Uri.parse("content://downloads/my_downloads");
        observer = new DownloadObserver(new Handler());
        getContentResolver().registerContentObserver(myDownloads, true, observer);

        downloadIds = new CopyOnWriteArrayList<>();
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // notifyId arrives as an int and is boxed to Long for removal, so it matches only
                // download ids within int range; a missing extra gives -1.
                int notifyId = intent.getIntExtra("notifyId", -1);
                // 收到停止广播后，移除对应的下载任务
                downloadIds.remove(Long.valueOf(notifyId));
                if (downloadIds.size() == 0) {
                    stopSelf();
                }
            }
        };
        BroadcastUtils.register(stopReceiver, "com.prirarix.whistle.action_stop_download_service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // 此通知的id不能是0，所以使用下载的id作为通知的id
            long downloadId = intent.getLongExtra("downloadId", 0);
            // The same id can be added twice. removeAll in the update pass drops every copy, while
            // the stop receiver's remove drops only one.
            downloadIds.add(downloadId);

            Notification notification = buildNotification(this, 0, new Long(downloadId).intValue(), "");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Long(downloadId).intValue(), notification);
        }
        // START_STICKY lets the system recreate the service after it is killed, passing a null
        // intent, which the check above skips.
        return Service.START_STICKY;
    }


    /**
     * Builds the same progress layout on every API level. Only at exactly 100 does it attach a
     * PendingIntent to OpenFileActivity, which uses notifyId as the request code with
     * FLAG_UPDATE_CURRENT so each download keeps its own intent with refreshed extras.
     */
    private static Notification buildNotification(Context context, int progress, int notifyId, String filePath) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        remoteViews.setProgressBar(R.id.pb_progress, 100, progress, false);
        remoteViews.setTextViewText(R.id.tv_progress, progress + "%");

        Intent intent = new Intent(context, OpenFileActivity.class);
        intent.putExtra("notifyId", notifyId);
        intent.putExtra("filePath", filePath);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android ( >= 8.0  android 26)

            // From Android 8.0 a notification needs a channel. Creating it on every build only
            // updates the channel once it exists.
            NotificationChannel mChannel = new NotificationChannel(WhistleApplication.getInstance().getPackageName() + "download service",
                    "whistle_chanel",
                    //通知的等级，重要程度 NotificationManager.IMPORTANCE_DEFAULT IMPORTANCE_LOW IMPORTANCE_HIGH
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Vibration, lights and sound are all turned off, so the frequent progress reposts
            // stay silent.
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mChannel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            Notification.Builder notification = new Notification.Builder(context, mChannel.getId());
            notification
                    .setCustomContentView(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification_notice_head_h)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_notice_head));
            if (progress == 100) {
                notification.setContentIntent(pendingIntent);
            }
            return notification.build();

        } else if (Build.VERSION.SDK_INT > 20) {//android >= 5.0 android version 21

            Notification.Builder notification = new Notification.Builder(context)
                    .setContent(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification_notice_head_h)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_notice_head));
            if (progress == 100) {
                notification.setContentIntent(pendingIntent);
            }
            return notification.build();

        } else {//android < 5.0

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_notice_head)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_notice_head));
            if (progress == 100) {
                notification.setContentIntent(pendingIntent);
            }
            return notification.build();

        }
    }

    @Override
    public void onDestroy() {
        // Both listeners registered in onCreate are released here, so no update pass or stop
        // broadcast reaches a destroyed service.
        BroadcastUtils.unregister(stopReceiver);
        getContentResolver().unregisterContentObserver(observer);
        LogUtils.info("downloadUpdate", "onDestroy: -- my service destroy");
        super.onDestroy();
    }

    private final class DownloadObserver extends ContentObserver {
        private DownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * Each change notification starts a pass over all tracked ids on the Handler created in
         * onCreate.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateDownloadProgress(DownloadService.this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 不需要绑定
        return null;
    }

}
