package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.prirarix.whistle.common.entity.TextCardItemBean;

/**
 * Template 1: lines of text, each a title with its note under it and its time on the right.
 */
public class TextCardView extends ListCardContentView<TextCardItemBean> {

    public TextCardView(Context context) {
        super(context);
    }

    @Override
    View createRow(TextCardItemBean item) {
        LinearLayout row = row(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(title(context, item.getTitle()));
        if (item.getDesc() != null) {
            texts.addView(note(context, item.getDesc()));
        }
        row.addView(texts, weight(1));
        row.addView(note(context, item.getTime()));
        openOnClick(row, item.getUrl());
        return row;
    }
}
