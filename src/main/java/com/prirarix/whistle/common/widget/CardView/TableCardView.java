/*
 * Shows each row's cells side by side in equal widths, with the first row in the smaller grey note
 * style as the header. A row without cells shows empty.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.prirarix.whistle.common.entity.TableCardRowBean;

/**
 * Template 4: a table; the first row is its head.
 */
public class TableCardView extends ListCardContentView<TableCardRowBean> {

    public TableCardView(Context context) {
        super(context);
    }

    @Override
    View createRow(TableCardRowBean item) {
        LinearLayout row = row(context);
        // indexOf compares with equals, so a row equal to the first also takes the header style.
        boolean head = items.indexOf(item) == 0;
        if (item.getCells() != null) {
            for (String cell : item.getCells()) {
                row.addView(head ? note(context, cell) : title(context, cell), weight(1));
            }
        }
        return row;
    }
}
