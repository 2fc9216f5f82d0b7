/*
 * A ListView with a pull-down refresh header and an optional load-more footer. The header keeps
 * its list position but is hidden by a negative top padding; touch moves change that padding, and
 * releasing far enough calls the refresh listener. The refreshing, loadingMore and noMore flags
 * gate both actions, so callers must end a refresh with refreshComplete and a load with
 * getMoreComplete or setNoMore. The list is its own scroll listener.
 */
package com.galnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 构造时即加入一个下拉头（占列表的第0个位置），加载更多的底部在设置OnGetMoreListener时加入
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
	private View mHeader;
	private TextView mHeaderText;
	private View mFooter;
	private TextView mFooterText;
	private int headerHeight;
	private boolean headerAdded;
	/**
	 * The Y position where pull tracking began, or -1 while no pull is tracked.
	 */
	private float downY = -1;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean noMore;
	private OnRefreshListener mOnRefreshListener;
	private OnGetMoreListener mOnGetMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = LayoutInflater.from(context).inflate(R.layout.n_pull_list_tip, null);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_text);
		// Specs of 0 mean UNSPECIFIED, so the header reports its natural height before any layout.
		mHeader.measure(0, 0);
		headerHeight = mHeader.getMeasuredHeight();
		// Hides the header by shifting its content up by its full height.
		setHeaderPadding(-headerHeight);
		addPullHeaderView();
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnGetMoreListener(OnGetMoreListener onGetMoreListener) {
		mOnGetMoreListener = onGetMoreListener;
		// The footer is created and added once; later calls only swap the listener and update the
		// footer's text.
		if (mFooter == null) {
			mFooter = LayoutInflater.from(getContext()).inflate(R.layout.n_pull_list_tip, null);
			mFooterText = (TextView) mFooter.findViewById(R.id.pull_text);
			mFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getMore();
				}
			});
			// The footer is not selectable; its click listener calls getMore, so tapping it also
			// loads more.
			addFooterView(mFooter, null, false);
		}
		showFooter();
	}

	/**
	 * 加入下拉刷新头（已加入时不重复）
	 */
	public void addPullHeaderView() {
		if (!headerAdded) {
			addHeaderView(mHeader, null, false);
			headerAdded = true;
		}
	}

	/**
	 * 收起下拉刷新头
	 */
	public void removePullHeaderView() {
		// Only collapses the header, and not during a refresh; the header stays in the list.
		if (!refreshing) {
			setHeaderPadding(-headerHeight);
		}
	}

	/**
	 * 显示刷新状态并通知OnRefreshListener
	 */
	public void performRefresh() {
		// Without a listener, or while a refresh is showing, nothing happens, so onRefresh runs
		// once per refresh.
		if (mOnRefreshListener == null || refreshing) {
			return;
		}
		refreshing = true;
		setHeaderPadding(0);
		mHeader.findViewById(R.id.pull_progress).setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.n_refreshing);
		mOnRefreshListener.onRefresh();
	}

	/**
	 * 刷新结束：收起下拉头，列表重新可以加载更多
	 */
	public void refreshComplete() {
		refreshing = false;
		// Clearing noMore lets paging start again for the reloaded list.
		noMore = false;
		setHeaderPadding(-headerHeight);
		showFooter();
	}

	public void getMoreComplete() {
		loadingMore = false;
		showFooter();
	}

	public void setNoMore() {
		noMore = true;
		loadingMore = false;
		showFooter();
	}

	private void getMore() {
		// A load never starts during a refresh, after setNoMore, or while one is pending.
		if (mOnGetMoreListener == null || noMore || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		showFooter();
		mOnGetMoreListener.onGetMore();
	}

	private void showFooter() {
		if (mFooter != null) {
			mFooter.findViewById(R.id.pull_progress).setVisibility(loadingMore ? View.VISIBLE : View.GONE);
			mFooterText.setText(noMore ? R.string.n_no_more : loadingMore ? R.string.n_loading_more : R.string.n_get_more);
		}
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A pull is tracked only with a refresh listener and no refresh showing; the event always
		// reaches the ListView afterwards, so normal scrolling continues.
		if (mOnRefreshListener != null && !refreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag that began lower down starts tracking once the list has scrolled back
					// to the top.
					if (downY < 0 && getFirstVisiblePosition() == 0) {
						downY = ev.getY();
					}
					if (downY >= 0) {
						// This is half the finger distance, so a 200 px drag gives a pull of 100.
						int pull = (int) (ev.getY() - downY) / 2;
						if (pull > 0) {
							mHeader.findViewById(R.id.pull_progress).setVisibility(View.GONE);
							mHeaderText.setText(pull > headerHeight ? R.string.n_release_to_refresh : R.string.n_pull_to_refresh);
							// The padding runs from -headerHeight to +headerHeight: a 60 px header
							// with pull 100 gets padding 40 and the release text, since 100 > 60.
							setHeaderPadding(Math.min(pull, headerHeight * 2) - headerHeight);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Cancel is handled like release: past the header height a refresh starts,
					// otherwise the header snaps back.
					if (downY >= 0 && (ev.getY() - downY) / 2 > headerHeight) {
						performRefresh();
					} else {
						setHeaderPadding(-headerHeight);
					}
					downY = -1;
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		doOnScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		doOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * 外部设置了自己的OnScrollListener时，需把滚动状态转交到这里
	 */
	public void doOnScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer is the last
		// visible row and scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && mFooter != null
				&& getLastVisiblePosition() == getCount() - 1) {
			getMore();
		}
	}

	/**
	 * 外部设置了自己的OnScrollListener时，需把滚动位置转交到这里；滚离顶部时收起下拉头
	 */
	public void doOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Once the header row scrolls out of view it is collapsed, unless a refresh is showing.
		if (firstVisibleItem > 0 && !refreshing) {
			setHeaderPadding(-headerHeight);
		}
	}
}
