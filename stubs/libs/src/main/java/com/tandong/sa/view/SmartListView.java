// Stand-in for SmartAndroid's view.SmartListView: a ListView that measures all its rows, so it can sit inside a ScrollView.
package com.tandong.sa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SmartListView extends ListView {
	public SmartListView(Context context) {
		super(context);
	}

	public SmartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
