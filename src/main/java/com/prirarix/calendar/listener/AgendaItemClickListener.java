/*
 * Each tap opens a dialog through AgendaHelper.showAgendaDialog for the agenda given at
 * construction.
 */
package com.prirarix.calendar.listener;

import android.content.Context;
import android.view.View;

import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.R;
import com.prirarix.calendar.helper.AgendaHelper;
import com.prirarix.calendar.model.AgendaBean;

/**
 * A tap on an agenda of the day list: shows the agenda's detail.
 */
public class AgendaItemClickListener implements View.OnClickListener {

    private final Context context;
    private final AgendaBean agenda;

    public AgendaItemClickListener(Context context, AgendaBean agenda, CalendarView calendarView) {
        this.context = context;
        this.agenda = agenda;
    }

    @Override
    public void onClick(View v) {
        // The dialog is titled by the detail string resource and timed at the agenda's own start
        // in milliseconds, the unit showAgendaDialog formats.
        AgendaHelper.showAgendaDialog(context, context.getString(R.string.calendar_agenda_detail), agenda, agenda.getStartTime());
    }
}
