// Stands in for Android-PullToRefresh's PullToRefreshScrollView (the fork with smoothToTop).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes are not passed on here; the library hands them to the ScrollView it
		// creates.
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView s = getRefreshableView();
		View child = s.getChildAt(0);
		return child == null || s.getScrollY() + s.getHeight() >= child.getHeight();
	}

	/** Scrolls the content back to its top. */
	public void smoothToTop() {
		getRefreshableView().smoothScrollTo(0, 0);
	}
}
