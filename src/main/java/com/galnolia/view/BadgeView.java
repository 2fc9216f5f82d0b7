/*
 * Draws a small round badge with white text that starts hidden. The target constructor replaces
 * the target in its parent with a FrameLayout holding the target and then the badge, so the badge
 * draws on top of it. show() rebuilds the badge's layout params each time from the corner and dot
 * settings, so those setters only take effect on the next show().
 */
package com.galnolia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 小红点/角标
 * 构造时把目标控件包进一个FrameLayout，角标浮在目标的一角，默认隐藏
 */
public class BadgeView extends TextView {
	/**
	 * Default 2 places the badge at the top right.
	 */
	private int badgePosition = 2;
	/**
	 * True shows text at its natural size; false shows a plain 8dp dot.
	 */
	private boolean isWidth = true;
	private GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		background.setShape(GradientDrawable.OVAL);
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	/**
	 * The target must already have a parent, because its slot and layout params are taken over by
	 * the new frame.
	 */
	public BadgeView(Context context, View target) {
		this(context, (AttributeSet) null);
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(context);
		parent.removeView(target);
		parent.addView(container, index, lp);
		// The target keeps its old width and height inside the frame.
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		container.addView(this);
	}

	/**
	 * 1左上 2右上 3左下 4右下
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		background.setColor(badgeColor);
	}

	/**
	 * false时只显示一个不带数字的小圆点
	 */
	public void setWidht(boolean isWidth) {
		this.isWidth = isWidth;
	}

	public void show() {
		// 8dp in pixels, used only for the dot size.
		int dot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		int size = isWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : dot;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		// Positions 1 and 2 go to the top, odd positions to the left; for example 3 gives BOTTOM
		// and LEFT.
		lp.gravity = (badgePosition <= 2 ? Gravity.TOP : Gravity.BOTTOM)
				| (badgePosition % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
		setLayoutParams(lp);
		if (!isWidth) {
			// The dot drops any text so only the colored circle shows.
			setText("");
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
