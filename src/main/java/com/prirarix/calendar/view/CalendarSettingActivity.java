/*
 * Builds the settings screen in code as a vertical column of check boxes, one for each preference
 * key, instead of from a layout file. Each box starts from its saved value, or false when nothing
 * is saved, and on each toggle writes the new value back and then posts the activity itself on the
 * default event bus.
 */
package com.prirarix.calendar.view;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.EventBusUtils;
import com.prirarix.baselib.util.SharedPrefsUtils;
import com.prirarix.calendar.R;

/**
 * The calendar's settings: week starts on Sunday, show the lunar calendar, show the phone's
 * calendar events. Each change is saved and this screen is posted on the event bus, so the
 * calendar applies it.
 */
public class CalendarSettingActivity extends PermissionActivity {

    /**
     * KEYS and LABELS are parallel arrays, so index i of one pairs with index i of the other; the
     * loop runs over KEYS.length, so both must keep the same length and order.
     */
    private static final String[] KEYS = {"sp_key_week_begin_with_sunday", "sp_key_show_chinese_calendar",
            "sp_key_allow_read_system_agenda"};
    private static final int[] LABELS = {R.string.calendar_week_begin_with_sunday, R.string.calendar_show_chinese_calendar,
            R.string.calendar_allow_read_system_agenda};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.calendar_setting_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < KEYS.length; i++) {
            // A final copy lets each anonymous listener keep its own box's key rather than the
            // loop index.
            final String key = KEYS[i];
            CheckBox box = new CheckBox(this);
            box.setText(LABELS[i]);
            box.setChecked(SharedPrefsUtils.getBoolean(key, false));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saving before posting means any subscriber that rereads the preference when
                    // the event arrives already sees the new value.
                    SharedPrefsUtils.putBoolean(key, isChecked);
                    // The event carries only the activity and not which key changed, so a
                    // subscriber has to reread whichever settings it uses.
                    EventBusUtils.getDefault().post(CalendarSettingActivity.this);
                }
            });
            root.addView(box);
        }
        setContentView(root);
    }
}
