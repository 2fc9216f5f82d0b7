/*
 * Callback through which LoadingAndRetryManager hands over the retry page once, right after
 * inflating it.
 */
package com.galnolia.utils.load;

import android.view.View;

/**
 * 加载/重试页面的事件：只需给页面内的控件设置事件，显示与隐藏由 LoadingAndRetryManager 处理
 */
public abstract class OnLoadingAndRetryListener {

	public abstract void setRetryEvent(View retryView);
}
