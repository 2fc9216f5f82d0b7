/*
 * A toggle drawn as a pill-shaped track with a round knob at the left when off and the right when
 * on. A finished tap flips the state through setState, which redraws and notifies the listener
 * only on a real change.
 */
package com.galnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮，点击切换开/关并通知SlideListener；setSlideable(false)时不响应点击
 */
public class SlideSwitch extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private boolean isOpen;
	private boolean slideable = true;
	private SlideListener listener;

	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface SlideListener {
		void open();

		void close();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
	}

	/**
	 * 设置开关状态，状态改变时通知监听者
	 */
	public void setState(boolean isOpen) {
		// Setting the current state again is a no-op, so the listener is not told the same state
		// twice in a row.
		if (this.isOpen == isOpen) {
			return;
		}
		this.isOpen = isOpen;
		invalidate();
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go to the parent instead.
		if (!slideable) {
			return false;
		}
		// Only the release toggles; returning true for DOWN keeps the gesture's later events
		// coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setState(!isOpen);
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50×28 dp; resolveSize takes an exact parent size or caps the default
		// at an AT_MOST limit.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isOpen ? Color.parseColor("#4EBB7F") : Color.parseColor("#D2D2D2"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(slideable ? Color.WHITE : Color.parseColor("#EEEEEE"));
		// The knob is two pixels under half the height: in a 100×56 view r is 28, and the knob has
		// radius 26 at x 28 when off or x 72 when on.
		canvas.drawCircle(isOpen ? w - r : r, r, r - 2, paint);
	}
}
