/*
 * Draws a gray ring, a white arc over it for the stored percent, and the percent as centred text;
 * setPercent clamps the value and asks for a redraw.
 */
package com.galnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度，中间显示百分比
 */
public class CircleProgressbar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int percent;

	public CircleProgressbar(Context context) {
		super(context);
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param percent 0-100
	 */
	public void setPercent(int percent) {
		// Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 4 * density;
		// The ring is inset by one stroke width so it stays inside the view: 100 px wide at
		// density 2 gives stroke 8 and radius 42.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees, the top, and sweeps clockwise, so 25 percent sweeps 90
		// degrees.
		canvas.drawArc(oval, -90, 360 * percent / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so subtracting half of descent plus ascent centres the text
		// vertically on cy.
		canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
