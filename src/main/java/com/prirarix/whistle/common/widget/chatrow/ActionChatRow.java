/*
 * Renders a chat message whose "action_info" attribute holds a JSON list of action entries as one
 * multi-line text block. Each entry whose type is not 1 gets a bullet, and each type 2 or 3 entry
 * gets a clickable span. onSetUpView, getActionText and getPrimaryActionType each re-parse that
 * attribute from the message rather than sharing parsed state, so the copied text is rebuilt the
 * same way as the displayed text. A long press opens a popup only when getPrimaryActionType is not
 * 3, and in that popup type 2 hides the reply item and leaves copy alone.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMMessage;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.SpanActionBean;
import com.prirarix.whistle.common.utils.AppDialogUtils;
import com.prirarix.whistle.common.utils.DelayedClickLinkMovement;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.widget.span.ActionClickableSpan;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class ActionChatRow extends ChatRowText {

    private final String tag = ActionChatRow.class.getSimpleName();
    /**
     * Extra line spacing in pixels, read once from a dimension resource in the constructor and
     * added between lines by setLineSpacing with multiplier 1.
     */
    private float lineSpacing;

    public ActionChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        super(cxt, message, position, adapter);
        lineSpacing = cxt.getResources().getDimension(R.dimen.chat_row_action_line_space);
    }

    @Override
    public void onSetUpView() {
        try {
            // One try block covers everything, so any exception, from parsing or from the view
            // calls, ends in the error text in the catch. A null attribute or an empty list sets
            // nothing on contentView.
            JSONArray jsonArray = message.getJSONArrayAttribute("action_info");
            if (jsonArray != null) {
                // The anonymous TypeToken subclass keeps the generic List<SpanActionBean> type at
                // runtime, so Gson parses the array into beans rather than raw maps.
                Type actionListType = new TypeToken<List<SpanActionBean>>() {
                }.getType();
                List<SpanActionBean> actionList = JsonUtils.fromJson(jsonArray.toString(), actionListType);
                if (actionList != null && actionList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < actionList.size(); i++) {
                        final SpanActionBean actionBean = actionList.get(i);
                        // Texts are trimmed, and a null or blank entry is skipped entirely: it
                        // adds nothing to the string and its start index is never set.
                        String text = actionBean.getText() == null ? "" : actionBean.getText().trim();
                        if (!TextUtils.isEmpty(text)) {
                            int start = sb.length();
                            // The recorded start is where the entry begins in the final string,
                            // bullet included, and the span loop below reuses it. Example: entries
                            // "Hi" (type 1) and "Open" (type 2) give "Hi\n• Open", so the second
                            // start is 3.
                            actionBean.setStartIndex(start);
                            if (actionBean.getActionType() != 1) {
                                sb.append("• " + text);
                            } else {
                                sb.append(text);
                            }
                            // The newline is decided by list index, not by the last kept entry, so
                            // a skipped final entry leaves a newline after the entry before it.
                            if (i != actionList.size() - 1) {
                                sb.append("\n");
                            }
                        }
                    }
                    String content = sb.toString();

                    // 动态加载span
                    SpannableString spannableString = new SpannableString(content);
                    // Entries are walked in the same order as when building, so each bean still
                    // carries the start index set above.
                    for (SpanActionBean actionBean : actionList) {
                        if (actionBean.getActionType() == 2 || actionBean.getActionType() == 3) {
                            String text = actionBean.getText() == null ? "" : actionBean.getText().trim();
                            int start = actionBean.getStartIndex();
                            // The end offset uses the trimmed text length, as the builder appended
                            // the trimmed text. Skipped entries get no span.
                            if (!TextUtils.isEmpty(text)) {
                                // The extra 2 covers the two-character "• " prefix that every type
                                // 2 or 3 entry received, since only type 1 is appended bare. In
                                // the example above the span for "Open" runs from 3 to 3 + 4 + 2 =
                                // 9, the string's end.
                                spannableString.setSpan(new ActionClickableSpan(context, actionBean), start, start + text.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            // Every entry that is neither type 2 nor 3 triggers a link pass over
                            // the whole string, so with several such entries applyLinks runs once
                            // per entry on the same text.
                            TextFormatUtils.applyLinks(spannableString, spannableString.toString());
                        }
                    }

                    // 设置展示内容
                    contentView.setLineSpacing(lineSpacing, 1);
                    contentView.setText(spannableString);
                    // ClickableSpan taps only reach the spans when the TextView has a movement
                    // method set, and the transparent highlight color below keeps a tapped span
                    // from being tinted.
                    contentView.setMovementMethod(DelayedClickLinkMovement.getInstance());
                    contentView.setHighlightColor(Color.TRANSPARENT);
                    contentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The attribute is parsed again at long-press time. A missing or
                            // unparsable list yields 3 and suppresses the popup, and returning
                            // true consumes the press either way.
                            if (getPrimaryActionType() != 3) {
                                showPopup(bubbleLayout);
                            }
                            return true;
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag, "error occur: " + e.getMessage());
            contentView.setText(R.string.error_parse_data);
        }
    }

    /**
     * Rebuilds the same bulleted, newline-separated string as onSetUpView for the clipboard,
     * without spans. It returns an empty string when the attribute is null, the list is null or
     * empty, or parsing throws.
     */
    private String getActionText() {
        try {
            JSONArray jsonArray = message.getJSONArrayAttribute("action_info");
            if (jsonArray != null) {
                Type actionListType = new TypeToken<List<SpanActionBean>>() {
                }.getType();
                List<SpanActionBean> actionList = JsonUtils.fromJson(jsonArray.toString(), actionListType);
                if (actionList != null && actionList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < actionList.size(); i++) {
                        final SpanActionBean actionBean = actionList.get(i);
                        String text = actionBean.getText() == null ? "" : actionBean.getText().trim();
                        if (!TextUtils.isEmpty(text)) {
                            int start = sb.length();
                            actionBean.setStartIndex(start);
                            if (actionBean.getActionType() != 1) {
                                sb.append("• " + text);
                            } else {
                                sb.append(text);
                            }
                            if (i != actionList.size() - 1) {
                                sb.append("\n");
                            }
                        }
                    }
                    return sb.toString();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回消息中第一个类型为 2 或 3 的交互类型，都没有则返回 1；
     * 缺少或无法解析 action_info 时返回 3
     */
    private int getPrimaryActionType() {
        try {
            JSONArray jsonArray = message.getJSONArrayAttribute("action_info");
            if (jsonArray != null) {
                Type actionListType = new TypeToken<List<SpanActionBean>>() {
                }.getType();
                List<SpanActionBean> actionList = JsonUtils.fromJson(jsonArray.toString(), actionListType);
                // If the parser returns null, this loop throws a NullPointerException that the
                // catch turns into 3, while an empty list falls through to 1. Example: types [1,
                // 3, 2] return 3 because 3 is met first.
                for (SpanActionBean actionBean : actionList) {
                    if (actionBean.getActionType() == 2) {
                        return 2;
                    }
                    if (actionBean.getActionType() == 3) {
                        return 3;
                    }
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3;
    }

    @Override
    protected final void showPopup(View view) {
        // Builds a fresh PopupWindow on each call and stores it in the inherited popupWindow
        // field. The item handlers dismiss whatever window that field holds when they are tapped.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupWindow = new PopupWindow();
        View popupView = View.inflate(context, R.layout.robot_long_click_pop_view, null);
        View replyView = popupView.findViewById(R.id.popup_item_reply);
        TextView copyView = (TextView) popupView.findViewById(R.id.popup_copy);
        View dividerView = popupView.findViewById(R.id.popup_divider);
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(activity, ContactsActivity.class);
                intent.putExtra("start_for", 3);
                intent.putExtra("is_for_reply", true);
                intent.putExtra("im_message", message);
                activity.startActivity(intent);
            }
        });
        copyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text comes from a fresh parse rather than from contentView, so it has
                // no spans and is empty if the attribute can no longer be parsed.
                String copyText = getActionText();
                clipboard.setText(copyText);
                popupWindow.dismiss();
            }
        });

        // Type 2 hides reply and its divider, leaving only copy, while type 1 keeps both items.
        // The long-press listener set in onSetUpView never calls this method for type 3.
        if (getPrimaryActionType() == 2) {
            dividerView.setVisibility(View.GONE);
            replyView.setVisibility(View.GONE);
        }

        // Measuring before showing makes getMeasuredWidth and getMeasuredHeight valid for the
        // position math below. Passing MeasureSpec.UNSPECIFIED as the whole spec asks for the
        // view's natural size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(popupView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With the transparent background set and outside touches enabled, a tap outside the popup
        // closes it. The non-focusable window leaves key input with the activity.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        // Centres the popup horizontally over the view and puts its bottom edge at the view's top.
        // Example: a view at x=100 with width 200 and a popup 120 wide give 100 - 60 + 100 = 140,
        // and a view top of 300 with popup height 80 gives y=220.
        int popupX = location[0] - popupView.getMeasuredWidth() / 2 + view.getMeasuredWidth() / 2;
        int popupY = location[1] - popupView.getMeasuredHeight();
        // If the popup would reach above the bottom of the title bar plus status bar, it is shown
        // below the bubble instead. The context must be a TitleBarActivity, otherwise the cast
        // throws.
        if (popupY < ((TitleBarActivity) context).getTitleHeight() + AppDialogUtils.getStatusBarHeight(context))
            popupY = location[1] + view.getMeasuredHeight();
        // The window-relative coordinates from getLocationInWindow are used with LEFT|TOP gravity,
        // and the parent view only supplies the window to attach to.
        popupWindow.showAtLocation((View) view.getParent(), Gravity.LEFT | Gravity.TOP, popupX, popupY);

        // Any voice playback through the adapter is stopped once the menu is shown.
        adapter.stopPlayVoice();
    }
}
