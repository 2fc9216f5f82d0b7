/*
 * Adds no behaviour to EditText: both constructors only pass their arguments to the parent class.
 */
package com.galnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 话题标题输入框
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
