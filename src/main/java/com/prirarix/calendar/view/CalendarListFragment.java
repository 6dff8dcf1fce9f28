/*
 * Shows a month calendar whose marked days come from agendas loaded per month, and under it lists
 * the selected day's agendas plus a to-do section. The public fields agendaCache, agendaMapByDate
 * and agendaList are filled from outside. groupAgendasByDate buckets agendaCache into
 * agendaMapByDate, and updateSchemeDates marks those days and then either scrolls to a pending
 * target or re-runs onDateSelected, which rebuilds both lists. So grouping has to run before
 * updateSchemeDates. EventBus subscribers re-enter the same path for filters, deletions, finished
 * to-dos, scroll requests and setting changes, and they read the shared selectedDate, currentYear
 * and currentMonth.
 */
package com.prirarix.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.http.BaseDataObject;
import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.permission.PermissionUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.EventBusUtils;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.util.LogUtils;
import com.prirarix.baselib.util.SpUtils;
import com.prirarix.baselib.view.BaseMvpFragment;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.RoundBackgroundSpan;
import com.prirarix.baselib.widget.calendarview.Calendar;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.R;
import com.prirarix.calendar.listener.AgendaItemClickListener;
import com.prirarix.calendar.listener.TodoFinishClickListener;
import com.prirarix.calendar.listener.TodoItemClickListener;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.model.CalendarFilterBean;
import com.prirarix.calendar.presenter.CalendarListPresenter;
import com.prirarix.calendar.utils.ImportanceColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class CalendarListFragment extends BaseMvpFragment implements View.OnClickListener, BaseView, CalendarView.OnDateSelectedListener, CalendarView.OnMonthChangeListener {

    private static final String TAG = CalendarListFragment.class.getSimpleName();
    /**
     * Buckets of agendas keyed by a date string. onDateSelected reads from it, groupAgendasByDate
     * appends to it, and it is cleared on every month change and reload.
     */
    public Map<String, List<AgendaBean>> agendaMapByDate = new LinkedHashMap<>();
    /**
     * Raw agendas for the loaded month, read by groupAgendasByDate. Only onMonthChange clears it.
     */
    public List<AgendaBean> agendaCache = new ArrayList<>();
    /**
     * Read only by refreshTodoList. When it is null or empty the to-do section is hidden.
     */
    public List<AgendaBean> agendaList;//所有事项(用于待办事项)
    /**
     * May be null; every use in this class checks it first.
     */
    LoadingListener loadingListener;
    private CalendarView calendarView;
    private TextView dateText;
    private LinearLayout itemContainer;
    /**
     * Pending day to scroll to, set by refreshDataAndScroll and used once by updateSchemeDates.
     */
    private java.util.Calendar scrollToCalendarTarget;
    /**
     * Month is 1-based, as in the calendar widget. It starts as today in onCreateContentView and
     * is replaced on each selection.
     */
    private Calendar selectedDate;
    /**
     * Last filter received over EventBus. It is kept so later date selections apply it again. Null
     * means no filtering.
     */
    private CalendarFilterBean filterBean;
    /**
     * The selected day's list from agendaMapByDate, or null when that day has no bucket.
     * showAgendas may reorder it in place.
     */
    private List<AgendaBean> dayAgendaList;
    private View emptyView;
    private TextView todoTitleText;
    private LinearLayout todoItemContainer;
    /**
     * Last month passed to onMonthChange. These stay 0 until the first month change.
     */
    private int currentYear;
    private int currentMonth;
    private List<AgendaBean> todoList = new ArrayList<>();
    /**
     * Indexed by importance 1 to 3 (low, mid, high). Importance 0 never reaches this array, and
     * any value above 3 would throw ArrayIndexOutOfBoundsException.
     */
    private String[] importanceLabels;
    //左滑菜单
    private int touchSlop;
    private View scrollChildView;
    private String[] permissions = {"", ""};
    private View divider1;
    private View divider2;
    /**
     * Read once when the fragment object is constructed, so a later change to the preference is
     * not seen by this instance.
     */
    private boolean allowReadSystemAgenda = SpUtils.getBoolean(BaseApplication.getInstance(), "sp_key_allow_read_system_agenda");

    /**
     * The presenter is cast to CalendarListPresenter everywhere else, so this must keep returning
     * that type.
     */
    @Override
    public final BasePresenter createPresenter() {
        return new CalendarListPresenter(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so subscribers stay active for the fragment's
        // whole lifetime, not just while it is visible.
        EventBusUtils.register(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();//超过此值才认为是拖动
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment_calendar_list, null);
        // Built here because it needs the host's resources. Slot 0 only pads the array so that an
        // importance value can be used directly as the index.
        importanceLabels = new String[]{"", hostActivity.getResources().getString(R.string.calendar_low_priority),
                hostActivity.getResources().getString(R.string.calendar_mid_priority),
                hostActivity.getResources().getString(R.string.calendar_high_priority)};
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        dateText = (TextView) view.findViewById(R.id.tv_calendar_list_date);
        itemContainer = (LinearLayout) view.findViewById(R.id.ll_calendar_item_container);
        todoTitleText = (TextView) view.findViewById(R.id.tv_calendar_list_todo_title);
        todoItemContainer = (LinearLayout) view.findViewById(R.id.ll_calendar_todo_item_container);
        divider1 = view.findViewById(R.id.divider1);
        divider2 = view.findViewById(R.id.divider2);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setSelectToday(false);
        // Must run after calendarView is assigned, because it configures that view.
        applyWeekSettings();
        view.findViewById(R.id.tv_todo_finish).setOnClickListener(this);

        scrollChildView = view.findViewById(R.id.scroll_child_view);

        // Default selection is today. The +1 converts java.util.Calendar's 0-based month to the
        // widget's 1-based month, so January (0) becomes 1.
        selectedDate = new Calendar();
        selectedDate.setYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        selectedDate.setMonth(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1);
        selectedDate.setDay(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        return view;
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        if (loadingListener != null) {
            loadingListener.setLoading(false);
        }
        selectedDate = calendar;
        // Broadcasts the selected widget Calendar to other EventBus subscribers.
        EventBusUtils.getDefault().post(selectedDate);
        boolean isToday = isToday(calendar);
        int weekInt = calendar.getWeek();
        // getWeek is used as the index into the full weekday array. The name is prefixed with two
        // spaces so it sits apart from the date text.
        String weekStr = "  " + context.getResources().getStringArray(com.prirarix.baselib.R.array.calendar_week_full_array)[weekInt];
        if (isToday) {
            dateText.setText(hostActivity.getResources().getString(R.string.calendar_today_s_priorities));
        } else {
            // Converts back to a 0-based month, so December (12) becomes 11. The time of day stays
            // at "now", and getDaysFromToday compares it with today.
            java.util.Calendar currentDateCal = java.util.Calendar.getInstance();
            currentDateCal.set(java.util.Calendar.YEAR, calendar.getYear());
            currentDateCal.set(java.util.Calendar.MONTH, calendar.getMonth() - 1);
            currentDateCal.set(java.util.Calendar.DAY_OF_MONTH, calendar.getDay());

            // A difference of exactly 1 day labels the date "tomorrow". The next branch checks for
            // exactly 2.
            boolean isTomorrow = 1 == TimeUtils.getDaysFromToday(currentDateCal.getTimeInMillis());
            if (isTomorrow) {
                dateText.setText(hostActivity.getResources().getString(R.string.calendar_tomorrow) + weekStr);
            } else {
                java.util.Calendar currentDateCal1 = java.util.Calendar.getInstance();
                currentDateCal1.set(java.util.Calendar.YEAR, calendar.getYear());
                currentDateCal1.set(java.util.Calendar.MONTH, calendar.getMonth() - 1);
                currentDateCal1.set(java.util.Calendar.DAY_OF_MONTH, calendar.getDay());

                boolean isDayAfterTomorrow = 2 == TimeUtils.getDaysFromToday(currentDateCal1.getTimeInMillis());
                if (isDayAfterTomorrow) {
                    dateText.setText(hostActivity.getResources().getString(R.string.calendar_the_day_after_tomorrow) + weekStr);
                } else {
                    if (LanguageUtils.isEnglish(context)) {
                        java.util.Calendar currentDateCal2 = java.util.Calendar.getInstance();
                        currentDateCal2.set(java.util.Calendar.YEAR, calendar.getYear());
                        currentDateCal2.set(java.util.Calendar.MONTH, calendar.getMonth() - 1);
                        currentDateCal2.set(java.util.Calendar.DAY_OF_MONTH, calendar.getDay());
                        Date labDate = currentDateCal2.getTime();
                        // Used when the date is outside the current year. For example, month 3,
                        // day 7 gives "3,07," followed by the four-digit year.
                        final SimpleDateFormat format = new SimpleDateFormat("M,dd,yyyy", Locale.ENGLISH);
                        final SimpleDateFormat format1 = new SimpleDateFormat("", Locale.ENGLISH);
                        if (isCurrentYear(calendar)) {
                            dateText.setText(format1.format(labDate) + weekStr);
                        } else {
                            dateText.setText(format.format(labDate) + weekStr);
                        }
                    } else {
                        // Outside English, the year is put in front only when the date is not in
                        // the current year.
                        if (isCurrentYear(calendar)) {
                            dateText.setText(calendar.getMonth() + "" + calendar.getDay() + "" + weekStr);
                        } else {
                            dateText.setText(calendar.getYear() + "" + calendar.getMonth() + "" + calendar.getDay() + "" + weekStr);
                        }
                    }
                }
            }
        }

        //显示列表
        dayAgendaList = agendaMapByDate.get(calendar.getYear() + (calendar.getMonth() > 9 ? (calendar.getMonth() + "") : ("0" + calendar.getMonth() + "")) + (calendar.getDay() > 9 ? (calendar.getDay() + "") : ("0" + calendar.getDay()+ "")));
        // The lookup key above is the year followed by the month and day, each padded to two
        // digits when 9 or less: month 3 becomes "03", day 12 stays "12". If no bucket exists the
        // result is null, and showAgendas then shows the empty view.
        List<AgendaBean> showList = dayAgendaList;
        // A filter applies only when one exists, is not marked "no filter", and carries a type
        // list. Otherwise the whole day is shown.
        if ((filterBean != null) && !filterBean.isNoFilter() && filterBean.getFilterList() != null) {
            showList = filterAgendas(filterBean.getFilterList());
        }
        showAgendas(showList);
        // Always rebuilt, because the to-do rows depend on whether the newly selected date is
        // today.
        refreshTodoList();
    }

    /**
     * Compares year, 1-based month and day with the device's current date; the time of day is
     * ignored.
     */
    private static boolean isToday(Calendar calendar) {
        java.util.Calendar currentCalendar = java.util.Calendar.getInstance();
        int currentYear = currentCalendar.get(java.util.Calendar.YEAR);
        int currentMonth = currentCalendar.get(java.util.Calendar.MONTH) + 1;
        int currentDay = currentCalendar.get(java.util.Calendar.DAY_OF_MONTH);
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int day = calendar.getDay();
        return currentYear == year && currentMonth == month && currentDay == day;
    }

    /**
     * Delegates to TimeUtils.isSameYear after converting the widget date to milliseconds, with the
     * month shifted back to 0-based.
     */
    private static boolean isCurrentYear(Calendar calendar) {
        java.util.Calendar currentDateCal = java.util.Calendar.getInstance();
        currentDateCal.set(java.util.Calendar.YEAR, calendar.getYear());
        currentDateCal.set(java.util.Calendar.MONTH, calendar.getMonth() - 1);
        currentDateCal.set(java.util.Calendar.DAY_OF_MONTH, calendar.getDay());
        return TimeUtils.isSameYear(System.currentTimeMillis(), currentDateCal.getTimeInMillis());
    }

    @Subscribe
    public void filterData(CalendarFilterBean filterBean) {
        this.filterBean = filterBean;
        if ((filterBean != null) && !filterBean.isNoFilter() && filterBean.getFilterList() != null) {
            showAgendas(filterAgendas(filterBean.getFilterList()));
        } else {
            showAgendas(dayAgendaList);
        }
    }

    /**
     * Keeps agendas whose type is in the given list and returns a new list, so dayAgendaList is
     * not changed. A null day list gives an empty result, which shows the empty view.
     */
    private List<AgendaBean> filterAgendas(List<Integer> info) {
        List<AgendaBean> resultList = new ArrayList<>();
        if (dayAgendaList == null) {
            return resultList;
        }
        for (AgendaBean agendaBean : dayAgendaList) {
            if (info.contains(agendaBean.getType())) {
                resultList.add(agendaBean);
            }
        }
        return resultList;
    }

    private void showAgendas(List<AgendaBean> agendaList) {
        // Cleared first so that rows, and the reused empty view, are never added twice.
        itemContainer.removeAllViews();
        if (agendaList != null && agendaList.size() != 0) {
            divider1.setVisibility(View.VISIBLE);
            // Shadows the field of the same name. Finished and unfinished agendas are sorted
            // separately using AgendaBean's natural ordering.
            List<AgendaBean> todoList = new ArrayList<>();
            List<AgendaBean> finishList = new ArrayList<>();
            for (AgendaBean agendaBean : agendaList) {
                boolean isFinish = agendaBean.isFinish();
                if (isFinish) {
                    finishList.add(agendaBean);
                } else {
                    todoList.add(agendaBean);
                }
            }
            // Rewrites the passed list in place as unfinished then finished. When that list is
            // dayAgendaList, the bucket stored in agendaMapByDate is reordered too. The argument
            // must therefore be mutable.
            agendaList.clear();
            Collections.sort(todoList);
            agendaList.addAll(todoList);
            Collections.sort(finishList);
            agendaList.addAll(finishList);

            // Rows are appended in this order, so unfinished items always appear above finished
            // ones.
            for (AgendaBean agendaBean : todoList) {
                addAgendaItem(agendaBean);
            }
            for (AgendaBean agendaBean : finishList) {
                addAgendaItem(agendaBean);
            }

        } else {
            divider1.setVisibility(View.GONE);
            // The empty view is inflated once and reused. The removeAllViews at the top detaches
            // it before it is added again, because a view can have only one parent.
            itemContainer.addView(emptyView == null ? emptyView = LayoutInflater.from(activity).inflate(R.layout.calendar_empty_calendar, null) : emptyView);
        }
    }

    /**
     * Inflates one agenda row and fills in time, title, location and source. Only type 1 rows get
     * a finish checkbox and an active delete button. The row is then appended to itemContainer.
     */
    private void addAgendaItem(final AgendaBean agenda) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final boolean isFinish = agenda.isFinish();
        final View view = LayoutInflater.from(context).inflate(R.layout.calendar_item_calendar_list, null);
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.sml_calendar_list_item);
        // Lets LoadingListener learn whether this row's swipe menu ended up open.
        swipeMenuLayout.setOnTouchListener(new SwipeTouchListener(swipeMenuLayout));

        TextView timeView = (TextView) view.findViewById(R.id.tv_end_time);
        // Single-day case: there is no end time, or the end is not on a later day than the start.
        // All-day items show the all-day label. Otherwise the row shows "start from" with no end,
        // or "start-end".
        if (agenda.getEndTime() == 0 || TimeUtils.getDaysBetween(agenda.getStartTime(), agenda.getEndTime()) <= 0) {
            if (agenda.isFullDay()) {//全天事项
                timeView.setText(R.string.calendar_all_day);
            } else {
                String start = TimeUtils.formatTime(agenda.getStartTime(), "");
                String startTime = hostActivity.getResources().getString(R.string.calendar_start_from, start);
                timeView.setText(agenda.getEndTime() == 0 ? startTime : ((start + "-" + TimeUtils.formatTime(agenda.getEndTime(), ""))));
            }
        } else {
            long start = agenda.getStartTime();
            long end = agenda.getEndTime();
            long now = System.currentTimeMillis();
            String sameYearPattern = agenda.isFullDay() ? "" : "";
            String otherYearPattern = agenda.isFullDay() ? "" : "";
            // Multi-day case: the start and end each choose their format by whether that time
            // falls in the current year.
            String startS = TimeUtils.formatTime(start, TimeUtils.isSameYear(start, now) ? sameYearPattern : otherYearPattern);
            String endS = TimeUtils.formatTime(end, TimeUtils.isSameYear(now, end) ? sameYearPattern : otherYearPattern);
            timeView.setText(startS + "-" + endS);
        }

        //标题
        TextView titleView = (TextView) view.findViewById(R.id.tv_agenda_item_title);
        titleView.setTextColor(isFinish ? Color.parseColor("") : Color.parseColor(""));
        if (agenda.getImportance() == 0) {
            titleView.setText(getAgendaTitle(agenda));
        } else {//有优先级
            // An importance of 1 to 3 picks its label, which is appended after the title.
            String importanceText = importanceLabels[agenda.getImportance()];
            String titleText=getAgendaTitle(agenda);
            SpannableString sb = new SpannableString(titleText + importanceText);
            int importanceColor = Color.parseColor(ImportanceColorUtils.getImportanceColor(agenda.getImportance()));
            int borderColor = Color.parseColor(ImportanceColorUtils.getBorderColor(agenda.getImportance()));
            RoundBackgroundSpan span = new RoundBackgroundSpan(context, importanceColor, DensityUtils.dp2px(context, 2));
            span.textColor = borderColor;
            // The span covers only the appended label. With a 10-character title and a 4-character
            // label it spans characters 10 to 14.
            sb.setSpan(span, titleText.length(), titleText.length() + importanceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(sb);
        }

        String location = agenda.getLocation();
        // INVISIBLE rather than GONE, so the row keeps the space where the location would be.
        if (TextUtils.isEmpty(location)) {
            view.findViewById(R.id.tv_agenda_item_location).setVisibility(View.INVISIBLE);
        } else {
            TextView locationView = (TextView) view.findViewById(R.id.tv_agenda_item_location);
            locationView.setText(location);
        }

        View cakeImageView = view.findViewById(R.id.iv_agenda_list_cake);
        TextView fromView = (TextView) view.findViewById(R.id.tv_agenda_list_from);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_agenda_list_finish);
        View deleteViewItem = view.findViewById(R.id.delete_item);
        // Only type 1 agendas can be checked off and deleted here.
        if (agenda.getType() == 1) {
            // The deadline is the end time, or the start time when the end is 0.
            long time = agenda.getEndTime() == 0 ? agenda.getStartTime() : agenda.getEndTime();

            // State 1 means done, so done items are never coloured as overdue.
            if (agenda.getState() != 1) {
                java.util.Calendar endTime = java.util.Calendar.getInstance();
                endTime.setTimeInMillis(time);
                java.util.Calendar now = java.util.Calendar.getInstance();
                // Overdue is judged by calendar day, not by clock time. An earlier year counts as
                // overdue and a later year does not. In the same year, a deadline on day 40 is
                // overdue on day 41, but not later on day 40.
                boolean isTimeOut = endTime.get(java.util.Calendar.YEAR) < now.get(java.util.Calendar.YEAR)
                        ? true : endTime.get(java.util.Calendar.YEAR) > now.get(java.util.Calendar.YEAR)
                        ? false : endTime.get(java.util.Calendar.DAY_OF_YEAR) < now.get(java.util.Calendar.DAY_OF_YEAR) ? true : false;
                if (isTimeOut) {
                    timeView.setTextColor(hostActivity.getResources().getColor(R.color.calendar_text_color_agenda_item_timeout));
                }
            }

            fromView.setVisibility(View.GONE);
            cakeImageView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isFinish);
            checkBox.setOnClickListener(new TodoFinishClickListener(activity, agenda));
            // The checkbox's tag holds the row and the row's tag holds the agenda. onTodoFinish
            // follows this two-step chain to reach the AgendaBean.
            checkBox.setTag(view);
            view.setTag(agenda);
            deleteViewItem.setEnabled(true);
            deleteViewItem.setBackgroundColor(0xFFFF4B41);
            deleteViewItem.setOnClickListener(new DeleteClickListener(activity, agenda));
        } else {
            //其他来源的事项不可删除
            deleteViewItem.setEnabled(false);
            deleteViewItem.setBackgroundColor(0xFFDCDCDC);
            // The empty handler means taps on the greyed delete button do nothing.
            deleteViewItem.setOnClickListener(new ContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                }
            });
            checkBox.setVisibility(View.GONE);
            cakeImageView.setVisibility(View.GONE);
            // Types 0 and 2 show a source label (system, or the agenda's own source name), type 3
            // shows the cake icon, and any other type shows a blank source label.
            switch (agenda.getType()) {
                case 0://系统日程
                    fromView.setVisibility(View.VISIBLE);
                    fromView.setText(hostActivity.getResources().getString(R.string.calendar_system_agenda));
                    break;
                case 2:
                    fromView.setVisibility(View.VISIBLE);
                    fromView.setText(agenda.getSourceFrom());
                    break;
                case 3://生日
                    fromView.setVisibility(View.GONE);
                    cakeImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    fromView.setVisibility(View.VISIBLE);
                    fromView.setText("");
                    break;
            }
        }
        View itemAgendaLinearLayout = view.findViewById(R.id.ll_item_agenda);
        // Tapping the row body opens the agenda through AgendaItemClickListener, which is given
        // the calendar view.
        itemAgendaLinearLayout.setOnClickListener(new AgendaItemClickListener(activity, agenda, calendarView));

        itemContainer.addView(view);
    }

    /**
     * Builds the to-do section from agendaList, not from the selected day. Type 2 notices are
     * bucketed first whatever their state, then state 1 items are counted as done and the rest as
     * undone. Undone items and notices appear only when the selected date is today. Items finished
     * on the selected day are always appended. For example, 2 undone, 1 notice and 3 done items (1
     * finished that day) give 4 rows on today and 1 row on other days.
     */
    public final void refreshTodoList() {
        List<AgendaBean> todoList = new ArrayList<>();//最终list
        if (agendaList != null && agendaList.size() != 0) {
            List<AgendaBean> undoneList = new ArrayList<>();//没完成的事项
            List<AgendaBean> noticeList = new ArrayList<>();//通知提醒
            List<AgendaBean> doneList = new ArrayList<>();//已完成事项
            for (AgendaBean agenda : agendaList) {
                if (agenda.getType() == 2) {
                    noticeList.add(agenda);
                    continue;
                }
                if (agenda.getState() == 1) {
                    doneList.add(agenda);
                    continue;
                }
                undoneList.add(agenda);
            }
            Collections.sort(doneList);
            Collections.sort(undoneList);
            //同年同月同日才显示待办
            if (isToday(selectedDate)) {
                todoList.addAll(undoneList);
                todoList.addAll(noticeList);
            }
            todoList.addAll(filterFinishedToday(doneList));
        }

        // When there is nothing to show, the title, container and divider are hidden together. Old
        // rows stay in the container but are not visible.
        if (todoList.size() == 0) {
            todoTitleText.setVisibility(View.GONE);
            todoItemContainer.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            todoTitleText.setVisibility(View.VISIBLE);
            todoItemContainer.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            todoItemContainer.removeAllViews();

            for (AgendaBean agenda : todoList) {
                // Finished here means state 1, which matches how the rows were bucketed above.
                boolean isFinish = agenda.getState() == 1;
                final View todoListItem = LayoutInflater.from(context).inflate(R.layout.calendar_item_to_do_list, null);
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) todoListItem.findViewById(R.id.sml_calendar_list_item);
                swipeMenuLayout.setOnTouchListener(new SwipeTouchListener(swipeMenuLayout));
                // The layout's view_tips background must be a GradientDrawable, otherwise this
                // cast throws.
                GradientDrawable importanceBgColor = (GradientDrawable) todoListItem.findViewById(R.id.view_tips).getBackground();
                importanceBgColor.setColor(Color.parseColor(""));

                TextView titleView = (TextView) todoListItem.findViewById(R.id.tv_todo_list_title);
                titleView.setTextColor(isFinish ? Color.parseColor("") : Color.parseColor(""));
                if (agenda.getImportance() == 0) {
                    titleView.setText(getAgendaTitle(agenda));
                } else {//有优先级
                    String importanceText = importanceLabels[agenda.getImportance()];
                    String titleText=getAgendaTitle(agenda);
                    SpannableString sb = new SpannableString(titleText + importanceText);
                    int importanceColor = Color.parseColor(ImportanceColorUtils.getImportanceColor(agenda.getImportance()));
                    int borderColor = Color.parseColor(ImportanceColorUtils.getBorderColor(agenda.getImportance()));
                    RoundBackgroundSpan span = new RoundBackgroundSpan(context, importanceColor, DensityUtils.dp2px(context, 2));
                    span.textColor = borderColor;
                    sb.setSpan(span, titleText.length(), titleText.length() + importanceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleView.setText(sb);
                }

                ImageView arrowImageView = (ImageView) todoListItem.findViewById(R.id.iv_todo_list_arrow);
                CheckBox checkBox = (CheckBox) todoListItem.findViewById(R.id.cb_todo_list);
                View tvDeleteItem = todoListItem.findViewById(R.id.tv_todo_delete_item);

                // Notices get an arrow instead of a checkbox, and their delete button is greyed
                // and disabled.
                if (agenda.getType() == 2) {
                    arrowImageView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.INVISIBLE);
                    tvDeleteItem.setBackgroundColor(0xFFDCDCDC);
                    tvDeleteItem.setEnabled(false);
                } else {
                    arrowImageView.setVisibility(View.GONE);
                    checkBox.setChecked(isFinish);
                    checkBox.setVisibility(View.VISIBLE);
                    // Same tag chain as in addAgendaItem, which onTodoFinish relies on.
                    checkBox.setTag(todoListItem);
                    checkBox.setOnClickListener(new TodoFinishClickListener(context, agenda));

                    tvDeleteItem.setEnabled(true);
                    tvDeleteItem.setBackgroundColor(0xFFFF4B41);
                    tvDeleteItem.setOnClickListener(new DeleteClickListener(activity, agenda));
                }

                View todoItemRelativeLayout = todoListItem.findViewById(R.id.rl_todo_item);
                todoItemRelativeLayout.setOnClickListener(new TodoItemClickListener(agenda, calendarView));
                todoListItem.setTag(agenda);
                todoItemContainer.addView(todoListItem);
            }
        }
    }

    /**
     * Titles longer than 24 characters are cut to their first 24. Shorter ones get two tab
     * characters appended, which separate them from an importance label. A null title would throw.
     */
    private static String getAgendaTitle(AgendaBean agenda) {
        String result = agenda.getTitle();
        return result.length() > 24 ? result.substring(0, 24) + "" : (result + "\t\t");
    }

    @Subscribe
    public void onTodoFinish(View checkBox) {
        AgendaBean todoAgenda = (AgendaBean) ((View) checkBox.getTag()).getTag();
        if (todoAgenda.getAgendaType() == 0) {
            refreshData("");
        } else {
            refreshTodoList();
        }
    }

    @Override
    public void onMonthChange(final int year, final int month) {
        // If the day has rolled over since the calendar stored its current date, that date is
        // updated before the month reloads.
        if (isNotToday()) {
            calendarView.updateCurrentDate();
        }
        // Both stores are cleared so the new month's data replaces the old rather than adding to
        // it.
        agendaMapByDate.clear();
        agendaCache.clear();
        ((CalendarListPresenter) presenter).loadAgendas(year, month);
        // System agendas are loaded only when the preference allows it and the permission request
        // is granted.
        if (allowReadSystemAgenda) {
            activity.requestPermission(permissions, new PermissionActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    ((CalendarListPresenter) presenter).loadSystemAgendas(year, month);
                }
            });
        }
        // Stored after the loads start. refreshData, filterFinishedToday and onResume read these
        // values later.
        currentYear = year;
        currentMonth = month;
    }

    /**
     * 日历记录的当前日期是否已不是今天
     */
    private boolean isNotToday() {
        java.util.Calendar todayCal = java.util.Calendar.getInstance();
        int todayYear = todayCal.get(java.util.Calendar.YEAR);
        int todayMonth = todayCal.get(java.util.Calendar.MONTH) + 1;
        int todayDay = todayCal.get(java.util.Calendar.DAY_OF_MONTH);
        // Any difference in year, month or day, such as after midnight, counts as no longer today.
        return (todayYear != calendarView.getCurYear()) || todayMonth != calendarView.getCurMonth() || todayDay != calendarView.getCurDay();
    }

    /**
     * Appends each cached agenda to the bucket for its formatted start time, creating buckets as
     * needed. Multi-day agendas are filed only under their start day. The map is not cleared here,
     * so running this twice without a clear in between duplicates entries.
     */
    public final void groupAgendasByDate() {
        for (AgendaBean agenda : agendaCache) {
            String key = TimeUtils.formatTime(agenda.getStartTime(), "");
            List<AgendaBean> list = agendaMapByDate.get(key);
            if (list == null) {
                list = new ArrayList<>();
                agendaMapByDate.put(key, list);
            }
            list.add(agenda);
        }
    }

    /**
     * Parses each bucket key back into a date and marks those days on the calendar, with the month
     * converted to 1-based. It then either scrolls to the pending target or re-selects the current
     * date, which rebuilds the lists from the fresh buckets.
     */
    public final void updateSchemeDates() {
        List<Calendar> schemes = new ArrayList<>();
        for (Map.Entry<String, List<AgendaBean>> entry : agendaMapByDate.entrySet()) {
            String mapKey = entry.getKey();
            // The keys must parse with the same pattern groupAgendasByDate used to format them.
            Date schemeDate = TimeUtils.parseDate(mapKey, "");
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(schemeDate);
            Calendar scheme = new Calendar();
            scheme.setYear(cal.get(java.util.Calendar.YEAR));
            scheme.setMonth(cal.get(java.util.Calendar.MONTH) + 1);
            scheme.setDay(cal.get(java.util.Calendar.DAY_OF_MONTH));
            schemes.add(scheme);
        }

        calendarView.setSchemeDate(schemes);
        //滚动到目标日期(刷新日程)
        if (scrollToCalendarTarget != null) {
            int year = scrollToCalendarTarget.get(java.util.Calendar.YEAR);
            int month = scrollToCalendarTarget.get(java.util.Calendar.MONTH) + 1;
            int day = scrollToCalendarTarget.get(java.util.Calendar.DAY_OF_MONTH);
            calendarView.scrollToCalendar(year, month, day);
            // Cleared so the scroll happens only once. Later updates re-select the date instead.
            scrollToCalendarTarget = null;
        } else {
            onDateSelected(selectedDate, true);
        }
    }

    @Subscribe
    public void onLoadFinishTodoDone(List<AgendaBean> todoDoneList) {
        todoList = todoDoneList;
        refreshTodoList();
    }

    /**
     * The day window uses the displayed month (currentYear, currentMonth) with selectedDate's day,
     * starting at local midnight. Bounds are in seconds, so finishTime must also be in seconds.
     * For a start S, a finish at S+86399 is kept and one at S+86400 is excluded.
     */
    private List<AgendaBean> filterFinishedToday(List<AgendaBean> doneList) {//选中日完成的
        List<AgendaBean> agendaBeans = new ArrayList<>();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(currentYear, currentMonth - 1, selectedDate.getDay(), 0, 0, 0);
        // getInstance carries the current milliseconds, and the set call above does not clear
        // them, so they are zeroed here to get exact midnight.
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        long dayStart = calendar.getTimeInMillis() / 1000;
        long dayEnd = dayStart + 86400;
        for (AgendaBean agendaBean : doneList) {
            if (agendaBean.getFinishTime() >= dayStart && agendaBean.getFinishTime() < dayEnd) {
                agendaBeans.add(agendaBean);
            }
        }
        return agendaBeans;
    }

    /**
     * 用于刷新事项
     */
    @Subscribe
    public void refreshData(String cmd) {
        // Any String posted on EventBus arrives here, including the "refresh" that
        // DeleteClickListener posts after a deletion.
        LogUtils.debug(TAG, "refresh data !");
        if (loadingListener != null) {
            loadingListener.setLoading(false);
        }
        // The stored month is reloaded; the calendar's position and selection are unchanged.
        agendaMapByDate.clear();
        ((CalendarListPresenter) presenter).loadAgendas(currentYear, currentMonth);
    }

    /**
     * 用于刷新事项
     */
    @Subscribe
    public void refreshDataAndScroll(AgendaBean newDateAgenda) {
        // A start time of 0 falls back to now, so the calendar moves to today.
        long newDateTime = newDateAgenda.getStartTime() == 0 ? System.currentTimeMillis() : newDateAgenda.getStartTime();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(newDateTime);
        int newYear = calendar.get(java.util.Calendar.YEAR);
        int newMonth = calendar.get(java.util.Calendar.MONTH) + 1;
        int newDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int oldYear = selectedDate.getYear();
        int oldMonth = selectedDate.getMonth();
        if (oldYear == newYear && oldMonth == newMonth) {//同年同月，重新加载后再滚动
            agendaMapByDate.clear();
            ((CalendarListPresenter) presenter).loadAgendas(currentYear, currentMonth);
            // The scroll waits until updateSchemeDates has rebuilt the marks for the reloaded
            // month.
            scrollToCalendarTarget = calendar;
            return;
        }
        // For a different month the calendar scrolls straight to the new day, with no reload
        // started here.
        calendarView.scrollToCalendar(newYear, newMonth, newDay);
    }

    @Subscribe
    public void scrollTo(java.util.Calendar calendar) {
        // The stale current date is refreshed first, then the calendar scrolls with the month
        // converted to 1-based.
        if (isNotToday()) {
            calendarView.updateCurrentDate();
        }
        calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        // Only the to-do header button is handled. It opens the to-do list screen through an
        // ARouter path.
        if (v.getId() == R.id.tv_todo_finish) {
            ARouter.getInstance().build("/app/calendar/todoList").navigation();
        }
    }

    @Subscribe
    public void getSettingEvent(CalendarSettingActivity event) {
        applyWeekSettings();
        refreshData("");
        calendarView.scrollToCalendar(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
    }

    private void applyWeekSettings() {
        // Both preferences are read on every call, so changed settings take effect each time this
        // runs.
        if (SpUtils.getBoolean(activity, "sp_key_week_begin_with_sunday")) {
            calendarView.setWeekStarWithSun();
        } else {
            calendarView.setWeekStarWithMon();
        }
        calendarView.showLunar(SpUtils.getBoolean(activity, "sp_key_show_chinese_calendar"));
    }

    @Override
    public void onResume() {
        // Unlike onMonthChange, this never prompts. It reloads system agendas only if the
        // permissions are already held.
        if (allowReadSystemAgenda && PermissionUtils.checkPermissions(activity, permissions)) {
            ((CalendarListPresenter) presenter).loadSystemAgendas(currentYear, currentMonth);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }


    /**
     * Called with false on date selection and on refresh. After a swipe it receives whether the
     * row's menu is open.
     */
    public interface LoadingListener {
        void setLoading(boolean loading);
    }

    /**
     * Records the finger's raw X on down and compares it with the X on up. Raw coordinates are
     * screen-based, so they are not shifted by the row sliding under the finger.
     */
    public final class SwipeTouchListener implements View.OnTouchListener {
        private float downX;
        private float upX;
        private SwipeMenuLayout swipeMenuLayout;

        public SwipeTouchListener(SwipeMenuLayout swipeMenuLayout) {
            this.swipeMenuLayout = swipeMenuLayout;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getRawX();
                    // Movement of at least touchSlop counts as a swipe. With a slop of 16 px, a 10
                    // px move is ignored and a 40 px move is reported.
                    if (!(Math.abs(upX - downX) < touchSlop)) {
                        // The menu's state is read 350 ms after the finger lifts, not at once.
                        hostActivity.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingListener != null) {
                                    loadingListener.setLoading(swipeMenuLayout.isExpand());
                                }
                            }
                        }, 350);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so SwipeMenuLayout still handles the
            // swipe itself.
            return false;
        }
    }

    /**
     * 左划菜单删除
     */
    private static final class DeleteClickListener implements View.OnClickListener {
        private Context context;
        private AgendaBean agenda;

        public DeleteClickListener(Context context, AgendaBean agenda) {
            this.context = context;
            this.agenda = agenda;
        }

        /**
         * Static nested class, so it holds only the given context and agenda, not the fragment.
         */
        @Override
        public void onClick(View v) {
            // An agendaType of 1 or a non-repeating agenda is deleted outright. Otherwise only
            // this occurrence of the repeating agenda is removed. In both cases success posts the
            // String "refresh" for refreshData, and a null result shows a toast.
            if (agenda.getAgendaType() == 1 || agenda.getRepeats() == 0) {
                CalendarDataManager.getInstance(context).delAgenda(agenda, new BaseHttpCallback() {
                    @Override
                    public void afterReq(Object result) {
                        // Each callback casts its result to a different type, BaseDataObject here
                        // and Integer below. A result of another type would throw
                        // ClassCastException.
                        BaseDataObject res = (BaseDataObject) result;
                        if (res == null) {
                            MessageToast.showText("");
                        } else {//通知刷新
                            EventBusUtils.getDefault().post("refresh");
                        }
                    }
                });
            } else {//循环日程
                CalendarDataManager.getInstance(context).delOnce(agenda, new BaseHttpCallback() {
                    @Override
                    public void afterReq(Object o) {
                        Integer res = (Integer) o;
                        if (res == null) {
                            MessageToast.showText("");
                        } else {
                            //通知刷新
                            EventBusUtils.getDefault().post("refresh");
                        }
                    }
                });
            }
        }
    }
}
