/*
 * Builds one row per item: a square picture, then a title over a description filling the rest of
 * the width. A tap anywhere on the row opens the item's url.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.common.entity.ImgTextCardItemBean;

/**
 * Template 2: rows of a picture on the left with a title and a note beside it.
 */
public class ImgTextCardView extends ListCardContentView<ImgTextCardItemBean> {

    public ImgTextCardView(Context context) {
        super(context);
    }

    @Override
    View createRow(ImgTextCardItemBean item) {
        LinearLayout row = row(context);
        // The picture is 48 dp square, at density 2 that is 96 px, with a right margin of a
        // quarter of it, 24 px.
        int size = (int) (getResources().getDisplayMetrics().density * 48);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.displayImage(context, item.getImg(), image);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageParams.rightMargin = size / 4;
        row.addView(image, imageParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(title(context, item.getTitle()));
        texts.addView(note(context, item.getDesc()));
        // Weight 1 with zero width gives the texts all the width the picture leaves.
        row.addView(texts, weight(1));
        openOnClick(row, item.getUrl());
        return row;
    }
}
