// Stand-in for SmartAndroid's view.SmartGridView: a GridView that measures all its rows, so it can sit inside a ScrollView.
package com.tandong.sa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SmartGridView extends GridView {
	public SmartGridView(Context context) {
		super(context);
	}

	public SmartGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
