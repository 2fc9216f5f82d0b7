/*
 * Adds no behaviour to TextView: both constructors only pass their arguments on.
 */
package com.galnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 群聊文字消息（双击放大由适配器处理）
 */
public class TextDoubleView extends TextView {

	public TextDoubleView(Context context) {
		super(context);
	}

	public TextDoubleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
