/*
 * Replaces a run of text with a rounded-rectangle badge. The span reports its own width and height
 * to the layout, then draws the background and the text with its own size and colour instead of
 * the line's paint settings. Width is the text's measured right edge plus left and right padding,
 * and height is text size plus top and bottom padding. getSize and draw compute these the same
 * way, so the reserved space matches what is drawn. The two constructors differ only in sizes and
 * in whether a background colour and corner radius are given.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

/**
 * 带圆角背景的TextView Span
 *
 */

public final class RoundBackgroundSpan extends ReplacementSpan {

	/**
	 * 背景颜色
	 */
	private int backgroundColor = 0x00FFFFFF;

	/**
	 * 圆角大小
	 */
	private int cornerRadius = 0;

	/**
	 * 文本颜色
	 */
	public int textColor = 0xff8d8d8d;

	/**
	 * 文字大小
	 */
	private float textSize;

	/**
	 * 顶部填充空间大小
	 */
	private int paddingTop;

	/**
	 * 底部填充空间大小
	 */
	private int paddingBottom;

	/**
	 * 左端填充空间大小
	 */
	public int paddingLeft;

	/**
	 * 右端填充空间大小
	 */
	private int paddingRight;

	/**
	 * @param backgroundColor
	 *            背景颜色
	 * @param cornerRadius
	 *            圆角大小
	 */
	public RoundBackgroundSpan(Context ctx, int backgroundColor, int cornerRadius) {
		// Sizes are converted from dp with the display metrics: 10dp text and 4dp padding on every
		// side. At density 2 that is 20px text and 8px padding, giving a badge 36px tall.
		this.backgroundColor = backgroundColor;
		this.cornerRadius = cornerRadius;
		this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources()
				.getDisplayMetrics());
		paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, ctx.getResources()
				.getDisplayMetrics());
		paddingBottom = paddingTop;
		paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, ctx.getResources()
				.getDisplayMetrics());
		paddingRight = paddingLeft;
	}

	/**
	 * @param ctx
	 *            上下文
	 */
	public RoundBackgroundSpan(Context ctx) {
		// Without a colour argument, the background keeps its zero-alpha default and corners stay
		// at 0, so only the text shows, at 12dp with 3dp vertical and 4dp horizontal padding.
		this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, ctx.getResources()
				.getDisplayMetrics());
		this.paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, ctx.getResources()
				.getDisplayMetrics());
		paddingBottom = paddingTop;
		paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, ctx.getResources()
				.getDisplayMetrics());
		paddingRight = paddingLeft;
	}

	/**
	 * @param measureText
	 *            文本内容
	 * @return 测量文本的显示宽度
	 */
	private int measureText(CharSequence measureText, int start, int end) {
		Rect r = new Rect();
		// A fresh Paint carrying only this span's text size keeps the measurement independent of
		// the TextView's paint. r.right is the right edge of the glyph bounds, not the advance
		// width.
		Paint paint = new Paint();
		paint.setTextSize(this.textSize);
		paint.getTextBounds(measureText.toString(), start, end, r);
		return r.right;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		int totalWidth = measureText(text, start, end) + paddingLeft + paddingRight;
		int totalHeight = (int) (textSize + paddingTop + paddingBottom);
		// fm is null when only the width is wanted. Otherwise ascent and top are set to the full
		// badge height above the baseline with nothing below it, so the line grows to fit the
		// badge; a 36px badge gives ascent -36 and descent 0.
		if (fm != null) {
			fm.ascent = -totalHeight;
			fm.descent = 0;

			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return totalWidth;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		int width = measureText(text, start, end) + paddingLeft + paddingRight;
		int height = (int) (textSize + paddingTop + paddingBottom);

		canvas.save();

		// reset clears the paint handed in by the layout, so antialiasing, colour and size are set
		// again for each of the two drawing passes.
		paint.reset();
		paint.setAntiAlias(true);
		// Only x is translated, so the badge is drawn from y 0 of the canvas rather than from top
		// or the baseline.
		canvas.translate(x, 0);
		RectF rect = new RectF(0, 0, width, height);
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

		paint.reset();
		paint.setColor(textColor);
		paint.setStrokeWidth(3);
		paint.setTextSize(textSize);
		// 设置左对齐
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Centres the font's top-to-bottom box inside the badge height. With height 36, top -20
		// and bottom 5, baseLine is (36 - 5 - 20) / 2 + 20 = 25, so the text box runs from 5 to
		// 30.
		int baseLine = (height - metrics.bottom + metrics.top) / 2 - metrics.top;
		// The text starts at paddingLeft inside the translated canvas, matching the left padding
		// counted in the width.
		canvas.drawText(text.toString().substring(start, end), paddingLeft, baseLine, paint);

		canvas.restore();
	}
}
