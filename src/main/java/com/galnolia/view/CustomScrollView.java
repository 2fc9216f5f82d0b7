/*
 * Adds no behaviour to ScrollView: both constructors only pass their arguments on, so it scrolls
 * as ScrollView does.
 */
package com.galnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 话题编辑、邀请等页面的外层滚动容器
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
