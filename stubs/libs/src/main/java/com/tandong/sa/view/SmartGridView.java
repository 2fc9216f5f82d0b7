// Stand-in for SmartAndroid's view.SmartGridView: a plain GridView.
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
}
