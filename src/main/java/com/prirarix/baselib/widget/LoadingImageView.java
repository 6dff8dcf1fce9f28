/*
 * An ImageView that shows a ring drawable. When the view is attached, the ring starts an endless
 * linear rotation about its centre; when detached, the rotation is cleared. setColorRes tints the
 * ring through a colour filter.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.prirarix.baselib.R;

/**
 * A turning ring that shows something is loading; it turns while it is on screen.
 */
public class LoadingImageView extends ImageView {

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.shape_loading_ring);
    }

    /** Tints the ring. */
    public void setColorRes(int colorRes) {
        setColorFilter(getResources().getColor(colorRes));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pivot is at half the view's own width and height, so the ring spins in place, taking
        // 1000 ms per even-speed turn.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        startAnimation(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the animation stops the endless rotation; each later attach builds a new one.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
