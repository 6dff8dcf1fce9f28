/*
 * Shows a plain ListView whose rows are strings built from agendas. The agendas come back
 * asynchronously through CalendarDataManager's callback, which keeps the finished ones, sorts
 * them, builds one row string each and then tells the adapter. The lists `finished` and `rows` are
 * filled in the same order, so a tapped position maps straight to its agenda.
 */
package com.prirarix.calendar.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.calendar.R;
import com.prirarix.calendar.listener.AgendaItemClickListener;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The calendar's finished todos (已完成): the user's finished agendas, each as its title and
 * finish time; a tap shows the agenda as the calendar does.
 */
@Route(path = "/app/calendar/todoList")
public class TodoListActivity extends IphoneTitleBarActivity {

    /**
     * Holds the finished agendas in row order: row i shows finished.get(i). It is filled only in
     * the callback and is sorted before the rows are built.
     */
    private final List<AgendaBean> finished = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.calendar_finished_todo);
        final List<String> rows = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a new calendar click handler on each tap for the agenda at the tapped
                // position; looking it up by index works only because `finished` and `rows` line
                // up.
                new AgendaItemClickListener(TodoListActivity.this, finished.get(position), null).onClick(view);
            }
        });
        setContentView(listView);

        // All the user's agendas, whatever their time.
        CalendarDataManager.getInstance(this).getAgendas(0, Long.MAX_VALUE, new BaseHttpCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void afterReq(Object data) {
                // With null data the list simply stays empty.
                if (data == null) {
                    return;
                }
                for (AgendaBean agenda : (List<AgendaBean>) data) {
                    if (agenda.isFinish()) {
                        finished.add(agenda);
                    }
                }
                // The sort uses AgendaBean's own natural ordering, so the order of the rows is
                // defined there.
                Collections.sort(finished);
                for (AgendaBean agenda : finished) {
                    // The finish time is multiplied by 1000, so it is read as seconds and turned
                    // into the milliseconds formatDateTime takes; for example, 1500 becomes
                    // 1500000.
                    rows.add(agenda.getTitle() + "\n" + TimeUtils.formatDateTime(agenda.getFinishTime() * 1000));
                }
                // Both lists were changed in place, so the adapter has to be told before the list
                // redraws.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
