package com.prirarix.whistle.common.manager;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiver lists ("lines") that notices were sent to last, newest first, kept in the
 * preference last_send_line_list (cleared on login).
 */
public class LineListManager {
    private static final String KEY = "last_send_line_list";
    private static final int MAX_LINES = 10;

    /** Puts the receivers of a notice just sent at the head of the list. */
    public void update(ReceiverBean receiver) {
        if (receiver == null) {
            return;
        }
        String json = PreferenceUtils.getString(KEY, "");
        List<String> lines = json.isEmpty() ? null
                : WhistleUtils.gson.<List<String>>fromJson(json, new TypeToken<List<String>>() {
                }.getType());
        if (lines == null) {
            lines = new ArrayList<>();
        }
        String line = WhistleUtils.gson.toJson(receiver);
        lines.remove(line);
        lines.add(0, line);
        while (lines.size() > MAX_LINES) {
            lines.remove(lines.size() - 1);
        }
        PreferenceUtils.putString(KEY, WhistleUtils.gson.toJson(lines));
    }
}
