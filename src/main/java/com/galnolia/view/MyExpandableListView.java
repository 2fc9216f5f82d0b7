/*
 * Replaces the height spec with a very large AT_MOST limit, so the list measures its rows and
 * takes their full height instead of scrolling itself; the shift keeps the size within
 * MeasureSpec's size bits.
 */
package com.galnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 嵌在ScrollView中的ExpandableListView，展开显示全部行
 */
public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
