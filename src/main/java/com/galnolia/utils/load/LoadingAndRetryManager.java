/*
 * Wraps a content view in a FrameLayout that takes the content's old slot in its parent, then
 * inflates the loading and retry pages into that same frame the first time each is needed. Every
 * show call walks the frame's children, makes the chosen one VISIBLE and sets all others GONE, so
 * only one page shows at a time. The class object stored as the frame's tag marks frames made
 * here, so calling generate again on the same content reuses the frame instead of nesting a new
 * one. BASE_LOADING_LAYOUT_ID and BASE_RETRY_LAYOUT_ID must hold valid layouts before the first
 * showLoading or showRetry.
 */
package com.galnolia.utils.load;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在内容视图的位置上叠放加载中、重试页面，并在它们与内容之间切换
 */
public class LoadingAndRetryManager {
	/** 各页面的布局，由 IYiApplcation 设置 */
	public static int BASE_LOADING_LAYOUT_ID;
	public static int BASE_RETRY_LAYOUT_ID;
	public static int BASE_EMPTY_LAYOUT_ID;

	private final FrameLayout mContainer;
	private final View mContentView;
	private final OnLoadingAndRetryListener mListener;
	private View mLoadingView;
	private View mRetryView;

	private LoadingAndRetryManager(View contentView, OnLoadingAndRetryListener listener) {
		mContentView = contentView;
		mListener = listener;
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// Only a frame created in the else branch below carries this class as its tag, so this
		// test finds an earlier wrapper.
		if (parent != null && parent.getTag() == LoadingAndRetryManager.class) {
			// 再次生成时沿用已有的容器，去掉旧的页面
			mContainer = (FrameLayout) parent;
			// This also detaches the content view itself; it is added back as the frame's only
			// child at the end of the constructor.
			mContainer.removeAllViews();
		} else {
			mContainer = new FrameLayout(contentView.getContext());
			mContainer.setTag(LoadingAndRetryManager.class);
		}
		// Copying the index and layout params puts the frame exactly where the content was; a
		// reused frame is skipped because the content already sits inside it.
		if (parent != null && parent != mContainer) {
			int index = parent.indexOfChild(contentView);
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			parent.removeView(contentView);
			parent.addView(mContainer, index, params);
		}
		mContainer.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 为内容视图生成管理器
	 */
	public static LoadingAndRetryManager generate(View contentView, OnLoadingAndRetryListener listener) {
		return new LoadingAndRetryManager(contentView, listener);
	}

	public void showLoading() {
		if (mLoadingView == null) {
			mLoadingView = addPage(BASE_LOADING_LAYOUT_ID);
		}
		show(mLoadingView);
	}

	public void showRetry() {
		if (mRetryView == null) {
			mRetryView = addPage(BASE_RETRY_LAYOUT_ID);
			// The listener is called only once, when the page is first inflated, because later
			// calls reuse mRetryView and its handlers.
			mListener.setRetryEvent(mRetryView);
		}
		show(mRetryView);
	}

	public void showContent() {
		show(mContentView);
	}

	private View addPage(int layoutId) {
		// Passing the container with attachToRoot false lets the layout's root params be read for
		// a FrameLayout, and the page is then added by hand.
		View page = LayoutInflater.from(mContainer.getContext()).inflate(layoutId, mContainer, false);
		mContainer.addView(page);
		return page;
	}

	private void show(View view) {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			child.setVisibility(child == view ? View.VISIBLE : View.GONE);
		}
	}
}
