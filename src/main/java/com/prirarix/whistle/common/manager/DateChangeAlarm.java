/*
 * Keeps a one-shot RTC_WAKEUP alarm set for the next local midnight and re-arms it each time the
 * receiver runs. The constructor schedules the first alarm and registers dateChangeReceiver for
 * the app's date_change action and for the system TIME_SET action. The alarm's PendingIntent
 * broadcasts that same date_change action. When the receiver runs and DateUtils reports a changed
 * date, it rebroadcasts date_change before scheduling the next midnight.
 */
package com.prirarix.whistle.common.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.Calendar;

public final class DateChangeAlarm {
    /**
     * 每天零点触发的闹钟，用于提示日期变化
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    public Context context;

    public DateChangeAlarm(Context applicationContext) {
        this.context = applicationContext;
        scheduleNextMidnight();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prirarix.whistle.date_change");
        intentFilter.addAction("android.intent.action.TIME_SET");
        this.context.registerReceiver(dateChangeReceiver, intentFilter);
    }
    /**
     * Instance field initialisers run before the constructor body, so this receiver already exists
     * when the constructor registers it.
     */
    public BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 发送全局的日期变化广播
            if (DateUtils.isDateChanged()) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.prirarix.whistle.date_change");
                DateChangeAlarm.this.context.sendBroadcast(broadcastIntent);
            }
            scheduleNextMidnight();
        }

    };

    public void cancelAlarm() {
        // If the alarm has been set, cancel it.
        if (alarmIntent != null) {
            // alarmIntent is non-null only after scheduleNextMidnight has run, which also sets
            // alarmManager. The null reset stops a second cancel.
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    /**
     * Sets a new alarm to be triggered the next calendar day.
     */
    final void scheduleNextMidnight() {
        // Cancels the old alarm first.
        cancelAlarm();
        // Takes today's 00:00 and adds INTERVAL_DAY. At 15:30 that gives today 00:00 plus 24
        // hours, which is tomorrow at 00:00.
        final Calendar calendar = Calendar.getInstance();
        long nowTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
        long nextMidnightTime = calendar.getTimeInMillis();
        LogUtils.d("", "triggered after : "+ (nextMidnightTime - nowTime));
        // 设置闹钟提醒  

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent alarmIntentTemp = new Intent("com.prirarix.whistle.date_change");
        // Request code 0 with the same action yields a matching PendingIntent each time, so
        // cancelAlarm removes the alarm set by the previous call.
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntentTemp, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextMidnightTime, alarmIntent);
    }

}
