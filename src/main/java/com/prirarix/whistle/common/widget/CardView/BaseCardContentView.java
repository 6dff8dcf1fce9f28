/*
 * A base LinearLayout for the body of a card, typed by its item type. setItems stores the items
 * and calls the onContentChanged hook, which subclasses override to rebuild their views. The
 * owning card sets the app and card metadata, the scale and the expand listener.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CardInfoBean;

import java.util.List;

public class BaseCardContentView<T> extends LinearLayout {
    protected List<T> items;
    protected int spanCount = 1;
    protected int cardWidth;
    protected int cardHeight;
    protected AppBean appBean;
    protected CardInfoBean cardInfo;
    protected float scale = 1;
    /**
     * Set by the owning card; nothing in this class calls it.
     */
    public ExpandListener expandListener;

    public BaseCardContentView(Context context) {
        super(context);
    }

    public BaseCardContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Calls the hook on every call, even when the list is null or unchanged.
        onContentChanged();
    }

    /**
     * 当内容变化时
     */
    public void onContentChanged() {

    }

    public final void setAppBean(AppBean appBean) {
        this.appBean = appBean;
    }

    public final void setCardInfo(CardInfoBean cardInfo) {
        this.cardInfo = cardInfo;
    }

    public final void setScale(float scale) {
        this.scale = scale;
        // Multiplies the current cardWidth and rounds half up, so repeated calls compound: a width
        // of 200 at scale 1.5 gives 300, then 450. cardHeight is not scaled.
        cardWidth = (int) (cardWidth * scale + 0.5);
    }

    public int getCardPadding(){
        return getResources().getDimensionPixelSize(R.dimen.card_padding_both_side);
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    public interface ExpandListener {
        void onExpandClick();
    }
}
