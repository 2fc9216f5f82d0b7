// Stands in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a refreshable view
// between a header and a footer; pulling it past its start (or end) and letting go calls the OnRefreshListener.
// Child views given in a layout go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes exist here; the library also has DISABLED, BOTH and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private final int slop;
	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = indicator(context);
		footer = indicator(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		T view = createRefreshableView(context, attrs);
		super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = view;
	}

	private static TextView indicator(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// When the refreshable view is not a ViewGroup, the child is added to this layout here;
		// the library throws UnsupportedOperationException in that case.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		show(header, 0, null);
		show(footer, 0, null);
	}

	private TextView active() {
		return mode == Mode.PULL_FROM_START ? header : footer;
	}

	private void show(TextView indicator, int height, String text) {
		indicator.setText(text);
		indicator.getLayoutParams().height = height;
		indicator.requestLayout();
	}

	private void pull(float y) {
		boolean start = mode == Mode.PULL_FROM_START;
		int d = (int) ((start ? y - downY : downY - y) / 2);
		String text = d >= threshold ? "松开刷新" : start ? "下拉刷新" : "上拉加载更多";
		show(active(), Math.max(0, d), text);
	}

	private void release() {
		dragging = false;
		if (active().getLayoutParams().height < threshold) {
			onRefreshComplete();
			return;
		}
		refreshing = true;
		show(active(), threshold, mode == Mode.PULL_FROM_START ? "正在刷新..." : "正在加载...");
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private boolean ready() {
		return mode == Mode.PULL_FROM_START ? isReadyForPullStart() : isReadyForPullEnd();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dy = mode == Mode.PULL_FROM_START ? ev.getY() - downY : downY - ev.getY();
			dragging = dy > slop && ready();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return ready();
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			pull(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				release();
			}
			return true;
		default:
			return false;
		}
	}
}
