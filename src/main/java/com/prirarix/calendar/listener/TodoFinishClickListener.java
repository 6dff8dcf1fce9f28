package com.prirarix.calendar.listener;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.prirarix.baselib.http.BaseHttpCallback;
import com.prirarix.baselib.util.EventBusUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.CalendarDataManager;

/**
 * The finish check box of an agenda: saves the new state on the server, then posts the check box
 * on the event bus (its tag is the agenda's row, whose tag is the agenda). A failure puts the box
 * back.
 */
public class TodoFinishClickListener implements View.OnClickListener {

    private final Context context;
    private final AgendaBean agenda;

    public TodoFinishClickListener(Context context, AgendaBean agenda) {
        this.context = context;
        this.agenda = agenda;
    }

    @Override
    public void onClick(View v) {
        final CheckBox checkBox = (CheckBox) v;
        final boolean finished = checkBox.isChecked();
        CalendarDataManager.getInstance(context).finishAgenda(agenda, finished, new BaseHttpCallback() {
            @Override
            public void afterReq(Object data) {
                if (data == null) {
                    checkBox.setChecked(!finished);
                    MessageToast.showResId(context, R.string.calendar_operation_failed);
                } else {
                    agenda.setFinished(finished);
                    EventBusUtils.getDefault().post(checkBox);
                }
            }
        });
    }
}
