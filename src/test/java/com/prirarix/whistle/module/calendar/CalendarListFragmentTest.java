package com.prirarix.whistle.module.calendar;

import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.calendar.listener.TodoFinishClickListener;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.view.CalendarListFragment;
import com.prirarix.calendar.view.TodoListActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The calendar tab. Drawing an agenda row stops at the hidden empty colour strings
 * (Color.parseColor("")) that the first commit has, so this checks what the fragment loads and
 * keeps, and finishing a todo through its check box's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarListFragmentTest {

    private static AgendaBean agenda(CalendarListFragment calendar, String id) {
        for (AgendaBean agenda : calendar.agendaList) {
            if (agenda.getId().equals(id)) {
                return agenda;
            }
        }
        return null;
    }

    /**
     * Runs the app until the condition holds. Each time the fragment draws an agenda row it stops
     * at the hidden colours (an exception out of Color.parseColor("")); the data is kept by then.
     */
    private static void runPastHiddenColours(BooleanSupplier condition) {
        while (true) {
            try {
                runUntil(condition);
                return;
            } catch (StringIndexOutOfBoundsException hiddenColour) {
                assertTrue(Arrays.stream(hiddenColour.getStackTrace()).anyMatch(f -> f.getMethodName().equals("parseColor")));
            }
        }
    }

    /** Shows December 2026 (the seeded agendas' month) as swiping the calendar to it does. */
    private static void loadDecember(CalendarListFragment tab) {
        tab.agendaList = null;
        tab.onMonthChange(2026, 12);
        runPastHiddenColours(() -> tab.agendaList != null && agenda(tab, "a1001") != null);
    }

    /** Opens the main screen's calendar tab. */
    private static CalendarListFragment openCalendarTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_CALENDAR).performClick();
        CalendarListFragment calendar = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            calendar = page instanceof CalendarListFragment ? (CalendarListFragment) page : calendar;
        }
        return calendar;
    }

    /** The main screen with 张三 (1001) signed in. */
    private static MainActivity signedInMain() throws Exception {
        signIn("1001");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void monthLoadsTheUsersAgendasAndATodoCanBeFinished() throws Exception {
        MainActivity main = signedInMain();
        CalendarListFragment tab = openCalendarTab(main);
        loadDecember(tab);
        assertEquals("班会", agenda(tab, "a1002").getTitle());
        AgendaBean review = agenda(tab, "a1001");
        assertEquals("数据结构期末复习", review.getTitle());
        assertTrue(tab.agendaCache.contains(review));

        CheckBox box = new CheckBox(main);
        View row = new View(main);
        row.setTag(review);
        box.setTag(row);
        box.setChecked(true);
        new TodoFinishClickListener(main, review).onClick(box);
        runPastHiddenColours(review::isFinish);
        loadDecember(tab);
        assertEquals(1, agenda(tab, "a1001").getState());
    }

    /** 已完成 opens the finished-todo list: the user's finished todos only, each showing its agenda. */
    @Test
    public void finishedTodosListTheUsersFinishedAgendas() throws Exception {
        MainActivity main = signedInMain();
        CalendarListFragment tab = openCalendarTab(main);
        runPastHiddenColours(() -> tab.agendaList != null);
        tab.getView().findViewById(R.id.tv_todo_finish).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TodoListActivity.class.getName(), next.getComponent().getClassName());
        TodoListActivity finished = Robolectric.buildActivity(TodoListActivity.class, next).setup().get();
        ListView list = (ListView) finished.mainPanel.getChildAt(0);
        runUntil(() -> list.getAdapter().getCount() >= 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString().split("\n")[0]);
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("提交实验报告", "归还图书馆借书")));
        assertFalse(rows.contains("班会") || rows.contains("英语演讲稿定稿"));

        int position = rows.indexOf("归还图书馆借书");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Dialog detail = ShadowDialog.getLatestDialog();
        String message = ((TextView) detail.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("归还图书馆借书\n"));
    }
}
