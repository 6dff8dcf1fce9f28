/*
 * Shows calendar items as rows of date and time beside a title, hiding rows outside the current
 * window: the week from today, or this month after a toggle. Each row's visibility is set when it
 * is built and reset for all rows on toggle, while the collapse by row count is switched off.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.CalendarCardItemBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Template 6: the agendas of the coming week, or of this month in month view
 * ({@link #toggleViewMode}).
 */
public class CalendarCardView extends ListCardContentView<CalendarCardItemBean> {

    public CalendarCardView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View view = super.createContentView();
        // super has just set expandable from the item count; rows are filtered by date instead, so
        // that collapse is turned off.
        expandable = false;
        // With no items the note is the only child, and toggleViewMode's loop over items never
        // reaches it.
        if (rows.getChildCount() == 0) {
            rows.addView(note(context, context.getString(R.string.card_wording_empty)));
        }
        return view;
    }

    @Override
    View createRow(CalendarCardItemBean item) {
        LinearLayout row = row(context);
        row.addView(note(context, item.getDate() + " " + (item.getTime() == null ? "" : item.getTime())), weight(2));
        row.addView(title(context, item.getTitle()), weight(3));
        openOnClick(row, item.getUrl());
        row.setVisibility(isShown(item) ? VISIBLE : GONE);
        return row;
    }

    @Override
    protected void onCollapsed() {
    }

    /** Week view shows the next seven days from today, month view this month. */
    private boolean isShown(CalendarCardItemBean item) {
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = format.format(day.getTime());
        // Month view keeps items whose date starts with today's first eight characters, the
        // "yyyy-MM-" prefix.
        if (cardInfo != null && cardInfo.isMonthViewMode()) {
            return item.getDate() != null && item.getDate().startsWith(today.substring(0, 8));
        }
        day.add(Calendar.DAY_OF_MONTH, 7);
        String end = format.format(day.getTime());
        // Item dates are compared as strings, which follows date order only in the same
        // zero-padded yyyy-MM-dd form; the window runs from today inclusive to seven days on,
        // exclusive.
        return item.getDate() != null && item.getDate().compareTo(today) >= 0 && item.getDate().compareTo(end) < 0;
    }

    /** Switches between week and month view; returns true for month view. */
    public boolean toggleViewMode() {
        // cardInfo must be set here. Child i of rows is the row for item i, because
        // createContentView adds one row per item in order.
        cardInfo.setMonthViewMode(!cardInfo.isMonthViewMode());
        for (int i = 0; i < items.size(); i++) {
            rows.getChildAt(i).setVisibility(isShown(items.get(i)) ? VISIBLE : GONE);
        }
        return cardInfo.isMonthViewMode();
    }
}
