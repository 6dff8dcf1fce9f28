/*
 * ImageSpan that centres its drawable vertically in the line of text. getSize returns the
 * drawable's width and, when given metrics, resets the line's ascent and descent around the
 * drawable. draw moves the canvas so the drawable sits midway between the line's top and bottom.
 */
package com.prirarix.whistle.module.chat.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {
	public CenteredImageSpan(Drawable b) {
		super(b, DynamicDrawableSpan.ALIGN_BASELINE);
	}

	@Override
	public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		try {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;

				// With drHeight 40 and fontHeight 20, top is 20-5=15 and bottom is 20+5=25. The
				// line then runs from -25 to 15: 40px, the drawable's height.
				int top = drHeight / 2 - fontHeight / 4;
				int bottom = drHeight / 2 + fontHeight / 4;

				fm.ascent = -bottom;
				fm.top = -bottom;
				fm.bottom = top;
				fm.descent = top;
			}
			// Width is bounds.right, so callers must set bounds first; the callers in this code
			// use setBounds(0, 0, w, h).
			return rect.right;
		} catch (Exception e) {

		}
		// Used only when the lines above throw, for example when the drawable is null.
		return 20;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		try {
			Drawable b = getDrawable();
			canvas.save();
			// With top 0, bottom 60 and a 40px drawable, (60-0-40)/2+0 gives 10, so the drawable
			// fills 10 to 50.
			top = (bottom - top - b.getBounds().bottom) / 2 + top;
			canvas.translate(x, top);
			b.draw(canvas);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
