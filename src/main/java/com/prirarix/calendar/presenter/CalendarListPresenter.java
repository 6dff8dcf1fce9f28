package com.prirarix.calendar.presenter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.view.CalendarListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Loads a month of the calendar: the user's agendas from the backend and, when allowed, the
 * events of the phone's calendar. Both go into the fragment's agendaCache, grouped by day and
 * marked on the calendar; the backend's ones are also its agendaList (for the todo list).
 */
public class CalendarListPresenter extends BasePresenter<CalendarListFragment> {

    private final Context context;
    private List<AgendaBean> serverAgendas = new ArrayList<>();
    private List<AgendaBean> systemAgendas = new ArrayList<>();

    public CalendarListPresenter(Context context) {
        this.context = context;
    }

    /**
     * The user's agendas of a month (1-12); a failed load shows the month empty.
     */
    public void loadAgendas(int year, int month) {
        Calendar begin = firstOfMonth(year, month);
        Calendar end = firstOfMonth(year, month + 1);
        CalendarDataManager.getInstance(context).getAgendas(begin.getTimeInMillis() / 1000, end.getTimeInMillis() / 1000,
                new BaseHttpCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void afterReq(Object data) {
                        if (view == null) {
                            return;
                        }
                        serverAgendas = data == null ? new ArrayList<AgendaBean>() : (List<AgendaBean>) data;
                        view.agendaList = new ArrayList<>(serverAgendas);
                        showAgendas();
                    }
                });
    }

    /**
     * The events of the phone's calendar in a month (1-12); needs the calendar permission.
     */
    public void loadSystemAgendas(int year, int month) {
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, firstOfMonth(year, month).getTimeInMillis());
        ContentUris.appendId(uri, firstOfMonth(year, month + 1).getTimeInMillis());
        String[] columns = {CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.EVENT_LOCATION};
        List<AgendaBean> agendas = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri.build(), columns, null, null, CalendarContract.Instances.BEGIN);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                agendas.add(new AgendaBean(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getInt(4) == 1, cursor.getString(5)));
            }
            cursor.close();
        }
        systemAgendas = agendas;
        if (view != null) {
            showAgendas();
        }
    }

    private void showAgendas() {
        view.agendaCache.clear();
        view.agendaCache.addAll(serverAgendas);
        view.agendaCache.addAll(systemAgendas);
        view.agendaMapByDate.clear();
        view.groupAgendasByDate();
        view.updateSchemeDates();
    }

    private static Calendar firstOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }
}
