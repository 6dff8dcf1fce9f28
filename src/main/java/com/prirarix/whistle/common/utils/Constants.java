/*
 * Holds shared string keys, intent-extra names, category and send-time tables, and a date format,
 * plus helpers that turn codes into display text. Category codes and SMS view-state codes are
 * mapped to text twice: once with fixed Chinese strings (the static map and the SMSViewState enum)
 * and once through localized resources (getAppCategoryName and getSmsViewStateText), so the two
 * paths can disagree. Unknown codes fall back to a default entry in every lookup helper.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.prirarix.baselib.widget.BaseWidget;
import com.prirarix.whistle.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 常量帮助类
 */
public final class Constants extends BaseWidget {
    public static final String prefixMark = "\u2061";

    /**
     * These keys are public static but not final, so any caller can reassign them and every later
     * reader sees the new value.
     */
    public static String rawKey = "raw";
    public static String ssoKey = "sso";
    public static String userKey = "user";
    public static String succeedKey = "succeed";
    public static String typeKey = "type";
    public static String authedKey = "authed";
    public static String resultKey = "result";
    public static String domainKey = "domain";
    public static String whistleIdKey = "whistleId";
    public static String stuNumKey = "stuNum";
    public static String reasonKey = "reason";

    /** Extras of the scanner's result to JS SDK callers: a scanned code, or a state. */
    public static final String KEY_SHOW_RESULT = "key_show_result";
    public static final String RESULT_SCAN_TYPE = "result_scan_type";
    public static final String SCAN_TYPE_CODE = "code";
    public static final String SCAN_TYPE_STATE = "state";
    public static final String RESULT_SCAN_CODE = "result_scan_code";
    public static final String RESULT_SCAN_STATE = "result_scan_state";

    // App分类
    public static final Map<String, String> appCategoryNames = new HashMap<>();
    static {
        appCategoryNames.put("all", "全部");
        appCategoryNames.put("study", "学习类");
        appCategoryNames.put("life", "生活类");
        appCategoryNames.put("social", "社交类");
        appCategoryNames.put("fun", "娱乐类");
        appCategoryNames.put("office", "工作类");
        appCategoryNames.put("other", "其他");
    }

    // 发送时间
    public static final String[] sendTimeLabels = {
            "半小时后", "1小时后", "2小时后", "4小时后", "24小时后", "自定义"
    };

    /**
     * Parallel to sendTimeLabels by index: index 2 pairs "2小时后" with 2 hours, and the last entry,
     * "自定义", carries 0 hours.
     */
    public static final double[] sendTimeHours = {0.5, 1, 2, 4, 24, 0};

    // 转换为App分类描述
    public static String getAppCategoryName(Context context, String category) {
        // Rebuilt on every call from string resources, so the text follows the current locale;
        // this local map shadows the static appCategoryNames field.
        Map<String, String> appCategoryNames = new HashMap<>();
        appCategoryNames.put("all", context.getResources().getString(R.string.app_category_all));
        appCategoryNames.put("study", context.getResources().getString(R.string.app_category_study));
        appCategoryNames.put("life", context.getResources().getString(R.string.app_category_life));
        appCategoryNames.put("social", context.getResources().getString(R.string.app_category_social));
        appCategoryNames.put("fun", context.getResources().getString(R.string.app_category_fun));
        appCategoryNames.put("office", context.getResources().getString(R.string.app_category_office));
        appCategoryNames.put("other", context.getResources().getString(R.string.app_category_other));

        // A null or unrecognized category, such as "games", falls back to the localized "other"
        // text.
        return appCategoryNames.containsKey(category) ? appCategoryNames.get(category) : appCategoryNames.get("other");
    }

    // 短信发送时间选项
    public static String[] getSendTimeLabels(Context context) {
        // Reads the labels from resources; nothing here ties them to sendTimeHours, so keeping the
        // order aligned depends on the resource array.
        return context.getResources().getStringArray(R.array.sms_send_time_array);
    }

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public enum SMSViewState {
        // 默认状态
        DEFAULT(0, "没有短信的通知"),
        // 未发送, 可以取消
        UNSENT(1, "点击取消"),
        // 短信发送中
        SENDING(2, "短信发送中..."),
        // 已经发送完, 展示发送失败名单
        SENT(3, "查看短信发送失败名单"),
        // 短信被撤销
        SMS_CANCEL(4, "短信被撤销"),
        // 通知发送中
        NOTICE_SENDING(5, "通知发送中...");

        int type;
        String text;

        SMSViewState(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public final int getType() {
            return type;
        }

        public final String getText() {
            return text;
        }

        /**
         * Linear scan over the six constants; an unknown type such as 9 returns DEFAULT rather
         * than null.
         */
        public static SMSViewState getState(int type) {
            for (SMSViewState state : SMSViewState.values()) {
                if (state.getType() == type) {
                    return state;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Same codes as SMSViewState, but codes 0 and 4 keep fixed Chinese text while 1, 2, 3 and 5
     * come from resources; any other code, such as -1, returns the code 0 text.
     */
    public static String getSmsViewStateText(Context context, int type) {
        Map<Integer, String> textMap = new HashMap<>();
        textMap.put(0, "没有短信的通知");
        textMap.put(1, context.getResources().getString(R.string.core_click_to_cancel));
        textMap.put(2, context.getResources().getString(R.string.core_sms_sending));
        textMap.put(3, context.getResources().getString(R.string.core_view_sms_failed_list));
        textMap.put(4, "短信被撤销");
        textMap.put(5, context.getResources().getString(R.string.core_notice_sending));

        return textMap.containsKey(type) ? textMap.get(type) : textMap.get(0);
    }

}
