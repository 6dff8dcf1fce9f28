/*
 * Lays out every figure in one row of equal-width cells: the value and its unit in large text over
 * the item's name, each cell opening its url on tap. It uses the shared helpers of the list cards
 * but builds a single row instead of one row per item.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.common.entity.DataCardItemBean;

/**
 * Template 5: figures side by side, each a big value with its unit over its label.
 */
public class DataCardView extends ExpandableCardContentView<DataCardItemBean> {

    public DataCardView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        // The card sizes itself to its content.
        cardWidth = cardHeight = LayoutParams.WRAP_CONTENT;
        LinearLayout row = ListCardContentView.row(context);
        for (DataCardItemBean item : items) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // A missing unit becomes empty so the value is not followed by "null".
            String unit = item.getUnit() == null ? "" : item.getUnit();
            TextView value = ListCardContentView.text(context, item.getValue() + unit, 20, Color.parseColor("#333333"));
            cell.addView(value);
            cell.addView(ListCardContentView.note(context, item.getName()));
            ListCardContentView.openOnClick(cell, item.getUrl());
            // The zero width from weight(1) splits the row evenly, for example three figures get a
            // third each.
            row.addView(cell, ListCardContentView.weight(1));
        }
        return row;
    }
}
