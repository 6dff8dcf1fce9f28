/*
 * Builds a vertical stack with one row per item from the subclass's createRow, then hides rows
 * past COLLAPSED_ROWS until the card is expanded. The static helpers make the text, rows, weights
 * and url taps that the card templates share, so they look alike.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Card content drawn as rows, one per item. With more than {@link #COLLAPSED_ROWS} items it is
 * expandable: collapsed, only the first rows show.
 */
abstract class ListCardContentView<T> extends ExpandableCardContentView<T> {
    static final int COLLAPSED_ROWS = 3;
    /**
     * Replaced each time createContentView runs; expand and collapse act on the latest stack.
     */
    protected LinearLayout rows;

    ListCardContentView(@NonNull Context context) {
        super(context);
    }

    /**
     * Called once per item, in list order, so child i of rows belongs to item i.
     */
    abstract View createRow(T item);

    @NonNull
    @Override
    public View createContentView() {
        // Only more than three items make the card expandable; with three or fewer there is
        // nothing to hide.
        expandable = items.size() > COLLAPSED_ROWS;
        cardWidth = cardHeight = LayoutParams.WRAP_CONTENT;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (T item : items) {
            rows.addView(createRow(item));
        }
        // The content starts collapsed: with five items, rows 3 and 4 are hidden.
        onCollapsed();
        return rows;
    }

    @Override
    protected void onExpanded() {
        // Shows every row, whatever a subclass set before.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onCollapsed() {
        // Hides from index COLLAPSED_ROWS on; with three or fewer rows the loop does nothing.
        for (int i = COLLAPSED_ROWS; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).setVisibility(GONE);
        }
    }

    /** A one-line text of the given size (sp) and color. */
    static TextView text(Context context, String text, float sp, int color) {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        // Null text shows as empty rather than "null".
        view.setText(text == null ? "" : text);
        return view;
    }

    static TextView title(Context context, String text) {
        return text(context, text, 14, Color.parseColor("#333333"));
    }

    static TextView note(Context context, String text) {
        return text(context, text, 12, Color.parseColor("#999999"));
    }

    /** A tap on the view opens the url, when there is one. */
    static void openOnClick(final View view, final String url) {
        // With a null or empty url no listener is set, so a tap on the view does nothing here.
        if (!TextUtils.isEmpty(url)) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhistleUtils.openUrl(view.getContext(), url);
                }
            });
        }
    }

    /** A horizontal row with vertical padding. */
    static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 6 dp above and below, converted to pixels for this screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        row.setPadding(0, padding, 0, padding);
        return row;
    }

    static LinearLayout.LayoutParams weight(float weight) {
        // Zero width lets the weights alone share out the row's width.
        return new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
    }
}
