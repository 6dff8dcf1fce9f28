/*
 * Has no view of its own. onCreate parses the notice, then the JSON nested in its msg_content, and
 * hands an insert intent to the calendar app. It closes at once, whether or not a calendar app
 * took the intent.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Adds the event of a notice (extra INTENT_MSG_CONTENT: the NoticeBean JSON) to the calendar:
 * its title, date and place go to the calendar app's new-event screen.
 */
public class AddAgendaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoticeBean notice = WhistleUtils.gson.fromJson(getIntent().getStringExtra("INTENT_MSG_CONTENT"), NoticeBean.class);
        // msg_content is itself a JSON string, so it is parsed a second time to get the place and
        // time.
        NoticeContentBean content = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, notice.getTitle());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, content.getLocation());
        // A time of 0 counts as no time, and no begin time is passed, so the calendar app chooses
        // one; any other value is passed unchanged.
        if (content.getTime() != 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, content.getTime());
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles ACTION_INSERT on events, startActivity throws; this shows a
            // toast instead.
            MessageToast.showResId(this, R.string.no_calendar_app);
        }
        finish();
    }
}
