package com.prirarix.whistle.common.http;

import android.text.TextUtils;

import com.prirarix.whistle.common.entity.TGTBean;

import java.util.List;

/**
 * Tells whether the user's CAS tickets have run out. Their expiry is kept in absolute seconds.
 */
public final class TgtValidator {

    private TgtValidator() {
    }

    /** True when there is no ticket, or the first one's expiry has passed. */
    public static boolean isExpired(List<TGTBean> tickets) {
        if (tickets == null || tickets.isEmpty() || tickets.get(0) == null
                || TextUtils.isEmpty(tickets.get(0).getExpires())) {
            return true;
        }
        try {
            return Long.parseLong(tickets.get(0).getExpires()) <= System.currentTimeMillis() / 1000;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
