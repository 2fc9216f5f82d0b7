/*
 * A horizontal ProgressBar that draws its progress as a whole percentage, centred over the bar
 * after the bar itself is drawn.
 */
package com.galnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，中间显示百分比（上传、下载进度）
 */
public class MyProgressBar extends ProgressBar {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style attribute gives the bar its style; the one-argument
		// constructor delegates here, so the paint is always set up.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The percentage rounds down, so 37 of 120 gives 3700 / 120 = 30; a max of 0 shows 0%.
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
