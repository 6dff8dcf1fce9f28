package com.prirarix.calendar.model;

import java.util.List;

/**
 * The calendar's source filter, posted on the event bus: either no filter, or the agenda types
 * (AgendaBean.getType()) to show.
 */
public class CalendarFilterBean {

    private boolean noFilter;
    private List<Integer> filterList;

    public boolean isNoFilter() {
        return noFilter;
    }

    public List<Integer> getFilterList() {
        return filterList;
    }
}
