/*
 * Draws the ImageView's content clipped to a rounded rectangle covering the whole view, rebuilding
 * the clip path on each draw so it follows the current size.
 */
package com.galnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天中的图片，四角裁成圆角，与气泡一致
 */
public class ChatImageView extends ImageView {
	private Path path = new Path();
	private RectF rect = new RectF();

	public ChatImageView(Context context) {
		super(context);
	}

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radius is 8 dp in pixels, so at density 2.0 it is 16 px.
		float radius = 8 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
