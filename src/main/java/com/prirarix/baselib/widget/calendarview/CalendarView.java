/*
 * The view keeps three dates as plain fields: today (curYear, curMonth, curDay), the shown month
 * (year, month, 1-12) and the selected day of that month. The grid layout comes from firstOfMonth,
 * whose leadingCells and daysInMonth fix the cell each day takes. onMeasure, onDraw and
 * selectDayAt all work from that cell index with headerHeight and cellHeight, so a change to one
 * must be made in all three. A touch ends either in showNextMonth, which goes through
 * scrollToCalendar, or in selectDayAt, and both report through reportSelected.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * A month grid: a row of weekday names and the days of the shown month, with today, the selected
 * day and a dot under the days that have a scheme (set by setSchemeDate). Tapping a day selects it
 * and reports it to the OnDateSelectedListener; a horizontal swipe shows the next or previous
 * month and reports it to the OnMonthChangeListener. The shown month is also reported when the
 * view is attached, so its owner loads it.
 */
public class CalendarView extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int COLOR_SELECTED = 0xFF3C8CF0;
    private static final String LUNAR_NUMBERS = "一二三四五六七八九十";

    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    /** Whether a month shown by swiping starts on today when it holds today (else on its 1st). */
    private boolean selectToday = true;
    private boolean weekStartWithSun;
    private boolean showLunar;
    private int curYear;
    private int curMonth;
    private int curDay;
    private int year;
    private int month;
    private int selectedDay;
    private List<Calendar> schemes = new ArrayList<>();
    /**
     * One Paint is reused for all text and circles, so each draw step sets its own size and colour
     * first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Where the current touch went down; ACTION_UP compares against it to tell a swipe from a tap.
     */
    private float downX;
    private float downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        updateCurrentDate();
        year = curYear;
        month = curMonth;
        selectedDay = curDay;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setSelectToday(boolean selectToday) {
        this.selectToday = selectToday;
    }

    public void setWeekStarWithSun() {
        weekStartWithSun = true;
        // Moving the week start changes leadingCells and so can change the row count, which is why
        // this asks for a new layout as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setWeekStarWithMon() {
        weekStartWithSun = false;
        requestLayout();
        invalidate();
    }

    public void showLunar(boolean show) {
        showLunar = show;
        invalidate();
    }

    /** Reads today's date again (after midnight has passed). */
    public void updateCurrentDate() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        invalidate();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** The days that get a dot. */
    public void setSchemeDate(List<Calendar> schemeDates) {
        schemes = schemeDates;
        invalidate();
    }

    /** Shows the month of the day and selects the day, reporting both. */
    public void scrollToCalendar(int year, int month, int day) {
        // Checked before the fields change, so only a different year or month is reported as a
        // month change, while the selection is always reported, with isClick false.
        boolean monthChanged = year != this.year || month != this.month;
        this.year = year;
        this.month = month;
        selectedDay = day;
        // A new month may have a different number of week rows, so the height is measured again.
        requestLayout();
        invalidate();
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        reportSelected(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the owner load the month shown on attach; the listener has to be set before the
        // view is attached to get this call.
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void reportSelected(boolean isClick) {
        if (dateSelectedListener != null) {
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(selectedDay);
            dateSelectedListener.onDateSelected(calendar, isClick);
        }
    }

    private java.util.Calendar firstOfMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        // clear() drops the time of day, and the month is passed 0-based as java.util.Calendar
        // expects, so month 3 is set as 2.
        first.clear();
        first.set(year, month - 1, 1);
        return first;
    }

    /** Empty cells before the 1st in its week row. */
    private int leadingCells() {
        int dayOfWeek = firstOfMonth().get(java.util.Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK minus one gives 0 for Sunday to 6 for Saturday; for a Monday start, (d + 6)
        // % 7 turns Monday 1 into 0 and Sunday 0 into 6.
        return weekStartWithSun ? dayOfWeek : (dayOfWeek + 6) % 7;
    }

    private int daysInMonth() {
        return firstOfMonth().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float cellHeight() {
        return (showLunar ? 52 : 44) * density;
    }

    private float headerHeight() {
        return 32 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds up to whole weeks: a 31-day month whose 1st falls in the last column has 6
        // leading cells, so (6 + 31 + 6) / 7 = 6 rows.
        int rows = (leadingCells() + daysInMonth() + 6) / 7;
        int height = (int) (headerHeight() + rows * cellHeight());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        paint.setTextSize(12 * density);
        paint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            // getShortWeekdays is indexed 1 for Sunday to 7 for Saturday, hence the +1; with a
            // Monday start, column 6 wraps to 0, which is Sunday.
            int dayOfWeek = weekStartWithSun ? col : (col + 1) % 7;
            canvas.drawText(weekdays[dayOfWeek + 1], cellWidth * (col + 0.5f), headerHeight() * 0.65f, paint);
        }
        int leading = leadingCells();
        float cellHeight = cellHeight();
        for (int day = 1; day <= daysInMonth(); day++) {
            int index = leading + day - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            float top = headerHeight() + cellHeight * (index / 7);
            // cy is the text baseline; the selection circle is centred 5dp above it so the number
            // sits in the middle of the circle.
            float cy = top + 20 * density;
            boolean selected = day == selectedDay;
            boolean today = year == curYear && month == curMonth && day == curDay;
            if (selected) {
                paint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy - 5 * density, 16 * density, paint);
            }
            paint.setTextSize(15 * density);
            // Selection takes priority over today: a selected today is white on the blue circle,
            // and an unselected today is blue text.
            paint.setColor(selected ? Color.WHITE : today ? COLOR_SELECTED : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy, paint);
            float markY = cy + 14 * density;
            if (showLunar) {
                paint.setTextSize(10 * density);
                paint.setColor(Color.GRAY);
                canvas.drawText(lunarDay(day), cx, cy + 18 * density, paint);
                markY = cy + 26 * density;
            }
            if (hasScheme(day)) {
                paint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, markY, 2.5f * density, paint);
            }
        }
    }

    private boolean hasScheme(int day) {
        // Scans the whole list for every drawn day, matching year, month and day against the shown
        // month.
        for (Calendar scheme : schemes) {
            if (scheme.getYear() == year && scheme.getMonth() == month && scheme.getDay() == day) {
                return true;
            }
        }
        return false;
    }

    /** The Chinese lunar day name of a day of the shown month (empty before Android 7). */
    private String lunarDay(int day) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        java.util.Calendar date = firstOfMonth();
        // Sets the Gregorian day of the shown month at midnight, then reads the Chinese calendar's
        // day of month for that same instant.
        date.set(java.util.Calendar.DAY_OF_MONTH, day);
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar();
        lunar.setTimeInMillis(date.getTimeInMillis());
        int lunarDay = lunar.get(android.icu.util.Calendar.DAY_OF_MONTH);
        // Days 1-10 take the first prefix and numeral day - 1, and 11-19 take the ten prefix and
        // numeral day - 11, so day 15 uses the fifth numeral. Days 20 and 30 have fixed names, and
        // 21-29 take their own prefix.
        if (lunarDay <= 10) {
            return "初" + LUNAR_NUMBERS.charAt(lunarDay - 1);
        } else if (lunarDay < 20) {
            return "十" + LUNAR_NUMBERS.charAt(lunarDay - 11);
        } else if (lunarDay == 20) {
            return "二十";
        } else if (lunarDay < 30) {
            return "廿" + LUNAR_NUMBERS.charAt(lunarDay - 21);
        }
        return "三十";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The down event must be taken here, or the matching ACTION_UP never reaches this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A swipe must travel more than a fifth of the width and further sideways than up
                // or down. A leftward drag (dx < 0) shows the next month, and anything shorter
                // counts as a tap.
                if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    showNextMonth(dx < 0 ? 1 : -1);
                } else {
                    selectDayAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void showNextMonth(int step) {
        java.util.Calendar next = firstOfMonth();
        // Calendar.add rolls the year over, so December plus one gives January of the following
        // year.
        next.add(java.util.Calendar.MONTH, step);
        int nextYear = next.get(java.util.Calendar.YEAR);
        int nextMonth = next.get(java.util.Calendar.MONTH) + 1;
        boolean holdsToday = nextYear == curYear && nextMonth == curMonth;
        // Going through scrollToCalendar means both listeners hear of the swipe.
        scrollToCalendar(nextYear, nextMonth, selectToday && holdsToday ? curDay : 1);
    }

    private void selectDayAt(float x, float y) {
        if (y < headerHeight()) {
            return;
        }
        // The cell index is row times seven plus column; with a 700px width each column is 100px,
        // so x = 250 lands in column 2.
        int index = (int) ((y - headerHeight()) / cellHeight()) * 7 + (int) (x / (getWidth() / 7f));
        int day = index - leadingCells() + 1;
        // A tap on a blank cell before the 1st or after the last day gives a day out of range and
        // is ignored.
        if (day >= 1 && day <= daysInMonth()) {
            selectedDay = day;
            invalidate();
            reportSelected(true);
        }
    }
}
