/*
 * Puts one tile per item, a picture over its title, in a row inside a sideways scroller, so any
 * number of items fits without wrapping. Sizes are in dp scaled by screen density, and each tile
 * opens its url on tap.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.common.entity.HorScrollCardItemBean;

/**
 * Template 3: picture tiles with their titles in one row that scrolls sideways.
 */
public class HorScrollCardView extends ExpandableCardContentView<HorScrollCardItemBean> {

    public HorScrollCardView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        cardWidth = cardHeight = LayoutParams.WRAP_CONTENT;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        // The bar is hidden; the row still scrolls.
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = ListCardContentView.row(context);
        // Tile width is 120 dp; at density 2 that is 240 px, giving a 240 x 160 px picture and a
        // 20 px gap from the width/12 right padding.
        int width = (int) (getResources().getDisplayMetrics().density * 120);
        for (HorScrollCardItemBean item : items) {
            LinearLayout tile = new LinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setPadding(0, 0, width / 12, 0);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.displayImage(context, item.getImg(), image);
            tile.addView(image, new LinearLayout.LayoutParams(width, width * 2 / 3));
            // The title is held to the picture's width, so the single-line text cuts off with an
            // ellipsis instead of widening the tile.
            tile.addView(ListCardContentView.title(context, item.getTitle()),
                    new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
            ListCardContentView.openOnClick(tile, item.getUrl());
            row.addView(tile);
        }
        scroll.addView(row);
        return scroll;
    }
}
