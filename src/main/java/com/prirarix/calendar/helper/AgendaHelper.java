package com.prirarix.calendar.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;

/**
 * Agenda pieces used outside the calendar screen: loading one agenda and showing an agenda's
 * time and place in a dialog.
 */
public final class AgendaHelper {

    /**
     * Loads one agenda; the callback gets the AgendaBean, or null, on the main thread.
     */
    public static void getAgendaDetail(String id, BaseHttpCallback callback) {
        CalendarDataManager.getInstance(BaseApplication.getInstance()).getAgendaDetail(id, callback);
    }

    /**
     * Shows the reminder of an agenda over the current screen. startTime is the start of the
     * reminded occurrence in seconds (0: the agenda's own start); remindTime, when the reminder
     * was due, is not shown.
     */
    public static void showAgendaReminder(AgendaBean agenda, long remindTime, long startTime) {
        Context context = BaseApplication.getInstance().currentContext;
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showAgendaDialog(context, context.getString(R.string.calendar_agenda_reminder), agenda,
                    startTime == 0 ? agenda.getStartTime() : startTime * 1000);
        }
    }

    /**
     * A dialog with the agenda's title, its start (milliseconds) and place.
     */
    public static void showAgendaDialog(Context context, String title, AgendaBean agenda, long startMillis) {
        String time = agenda.isFullDay() ? TimeUtils.formatTime(startMillis, "yyyy-MM-dd") + " "
                + context.getString(R.string.calendar_all_day) : TimeUtils.formatTime(startMillis, "yyyy-MM-dd HH:mm");
        String message = agenda.getTitle() + "\n" + time
                + (TextUtils.isEmpty(agenda.getLocation()) ? "" : "\n" + agenda.getLocation());
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.calendar_ok, null).show();
    }
}
