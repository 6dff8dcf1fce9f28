/*
 * Draws an ImageSpan's drawable vertically centred on the middle of the text line instead of
 * sitting on the baseline.
 */
package com.prirarix.baselib.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 *文字中心对齐图片
 *
 */
public final class CenteredImageSpan extends ImageSpan {

	public CenteredImageSpan(Drawable d) {
		super(d);
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start,
			int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// y is the baseline and ascent is negative, so (2y + descent + ascent) / 2 is the text's
		// middle; subtracting half the drawable's bottom centres the drawable there. Example: y
		// 100, ascent -40 and descent 10 give 85, and a 30px-tall drawable is then drawn from 70
		// to 100.
		int transY = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent)/2 - drawable.getBounds().bottom/2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}

}
