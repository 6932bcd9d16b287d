/*
 * Draws a line of text centred over the normal progress bar drawing; setText2 swaps the text and
 * calls invalidate so onDraw runs again.
 */
package com.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 
 * 在进度条上显示文字的水平进度条
 *
 */
public class MyProgressBar extends ProgressBar {
	private String text = "";
	private Paint paint;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// 14 scaled pixels, so the size follows the user's font scale.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public synchronized void setText2(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// Example: width 200, text 60 wide, height 40, text 12 high gives x 70 and baseline y 26,
		// centring the glyphs.
		canvas.drawText(text, (getWidth() - rect.width()) / 2, (getHeight() + rect.height()) / 2, paint);
	}
}
