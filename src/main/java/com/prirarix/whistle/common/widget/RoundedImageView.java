/*
 * Clips the canvas to a rounded rectangle the size of the view before the image draws, but only
 * when rounding is on and the radius is positive.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose corners are rounded by cornerRadius (pixels) while rounded is set.
 */
public class RoundedImageView extends AppCompatImageView {
    public float cornerRadius;
    public boolean rounded = true;
    /**
     * The path and rect are reused on every draw so onDraw allocates nothing; the path is reset
     * each time.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius, or rounded set to false, draws the image with square corners.
        if (rounded && cornerRadius > 0) {
            path.reset();
            // The clip follows the current view size, so it stays right after a resize.
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
