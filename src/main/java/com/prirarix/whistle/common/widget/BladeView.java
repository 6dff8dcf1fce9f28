/*
 * Draws twenty-seven labels, "#" then A to Z, in equal slots down the view's height and turns a
 * touch into the label under the finger. Drawing and hit-testing divide the height by the same
 * letter count, so the slot a letter is drawn in is the slot that reports it.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index at the side of a list: "#" and A to Z from top to bottom; touching a letter
 * tells the listener.
 */
public class BladeView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public enum TextColor {
        BLACK, WHITE
    }

    public interface OnItemClickListener {
        void onItemClick(String letter);
    }

    public TextColor textColor = TextColor.WHITE;
    public OnItemClickListener onItemClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a view 540 px tall, each slot is 20 px and the text 14 px, and "A" (index 1) has
        // its baseline at 36 px.
        float height = getHeight() / (float) LETTERS.length;
        paint.setColor(textColor == TextColor.BLACK ? Color.BLACK : Color.WHITE);
        paint.setTextSize(height * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at y 270 of 540 gives 13.5, which truncates to 13, "M"; touches above or below
        // the view are clamped to "#" or "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // The listener fires on down and on every move but not on lift, so a drag reports each
        // letter it passes, often more than once.
        if (event.getAction() != MotionEvent.ACTION_UP && onItemClickListener != null) {
            onItemClickListener.onItemClick(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
        }
        return true;
    }
}
