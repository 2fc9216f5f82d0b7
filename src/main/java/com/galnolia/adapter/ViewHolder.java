/*
 * Row wrapper for CommonAdapter: inflates a row layout once, stores itself as the view's tag and
 * caches child views by id in a SparseArray, so each found view is looked up only once. get reuses
 * the holder from a recycled row and updates its position. The setters look up a child and return
 * this so calls can be chained.
 */
package com.galnolia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

/**
 * CommonAdapter的行缓存：按id缓存控件，记录当前行的位置
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		// Inflated against the parent without attaching, so the row gets layout parameters for the
		// parent's type; the adapter attaches it.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled view whose tag is not a ViewHolder gets a fresh row because it was not made
		// here.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A null result is stored, but null reads as a miss, so a missing id is looked up
			// again on every call.
			mViews.put(viewId, view);
		}
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller.
		return (T) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url) {
		// Loading is asynchronous; when a row is reused, the loader receives the new URL for the
		// same ImageView.
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId), MyUtils.getOptions());
		return this;
	}

	public int getPosition() {
		return mPosition;
	}
}
