package com.prirarix.calendar.model;

/**
 * One item of the calendar, as the agenda API answers it (times in seconds).
 * type is the source: 0 the phone's calendar, 1 the user's own, 2 a notice from another app
 * (source_from names it), 3 a birthday. agenda_type 0 is a schedule, 1 a todo. state 1 is
 * finished, at finish_time. importance 0 none, 1 low, 2 medium, 3 high. repeats 0 means it does
 * not repeat.
 */
public class AgendaBean implements Comparable<AgendaBean> {

    private String id;
    private String title;
    private int type;
    private int agenda_type;
    private int state;
    private long start_time;
    private long end_time;
    private long finish_time;
    private int full_day;
    private int importance;
    private String location;
    private String source_from;
    private int repeats;

    public AgendaBean() {
    }

    /**
     * An event of the phone's calendar (type 0); times in milliseconds.
     */
    public AgendaBean(String id, String title, long startMillis, long endMillis, boolean fullDay, String location) {
        this.id = id;
        this.title = title;
        this.start_time = startMillis / 1000;
        this.end_time = endMillis / 1000;
        this.full_day = fullDay ? 1 : 0;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getAgendaType() {
        return agenda_type;
    }

    public int getState() {
        return state;
    }

    public boolean isFinish() {
        return state == 1;
    }

    /** Marks it finished now, or not finished. */
    public void setFinished(boolean finished) {
        state = finished ? 1 : 0;
        finish_time = finished ? System.currentTimeMillis() / 1000 : 0;
    }

    /** Start in milliseconds. */
    public long getStartTime() {
        return start_time * 1000;
    }

    /** End in milliseconds, 0 when it has none. */
    public long getEndTime() {
        return end_time * 1000;
    }

    /** Finish time in seconds. */
    public long getFinishTime() {
        return finish_time;
    }

    public boolean isFullDay() {
        return full_day == 1;
    }

    public int getImportance() {
        return importance;
    }

    public String getLocation() {
        return location;
    }

    public String getSourceFrom() {
        return source_from;
    }

    public int getRepeats() {
        return repeats;
    }

    /** Earlier start first. */
    @Override
    public int compareTo(AgendaBean other) {
        return Long.compare(start_time, other.start_time);
    }
}
