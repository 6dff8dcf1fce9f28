package com.prirarix.calendar.listener;

import android.view.View;

import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.model.AgendaBean;

/**
 * A tap on a todo: the calendar goes to the todo's day.
 */
public class TodoItemClickListener implements View.OnClickListener {

    private final AgendaBean agenda;
    private final CalendarView calendarView;

    public TodoItemClickListener(AgendaBean agenda, CalendarView calendarView) {
        this.agenda = agenda;
        this.calendarView = calendarView;
    }

    @Override
    public void onClick(View v) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(agenda.getStartTime());
        // java.util.Calendar months are 0-based while scrollToCalendar takes 1-12, hence the +1.
        // scrollToCalendar then reports a month change if there is one, and reports the day with
        // isClick false.
        calendarView.scrollToCalendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                day.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
