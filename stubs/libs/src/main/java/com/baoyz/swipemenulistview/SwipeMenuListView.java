// Stands in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows slide left to show a menu
// made by the SwipeMenuCreator; a menu button reports (position, menu, index) to the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int slop;
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private Row touched, open;
	private float downX, downY;
	private int startScroll;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Opens the menu of the row at this adapter position, if that row is on screen. */
	public void smoothOpenMenu(int position) {
		View v = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (v instanceof Row) {
			slide((Row) v, ((Row) v).menuWidth);
		}
	}

	private void slide(Row row, int x) {
		if (x > 0 && open != null && open != row) {
			slide(open, 0);
		}
		ObjectAnimator.ofInt(row, "scrollX", x).setDuration(200).start();
		if (x > 0) {
			open = row;
		} else if (open == row) {
			open = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSwiping = swiping;
		if (!track(ev)) {
			return super.onTouchEvent(ev);
		}
		if (!wasSwiping) {
			// the list stops its own press and scroll handling once a row is being swiped
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}

	/** Returns true while the gesture is a horizontal swipe of a row. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touched = v instanceof Row ? (Row) v : null;
			if (open != null && open != touched) {
				slide(open, 0);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				return false;
			}
			float dx = downX - ev.getX();
			if (!swiping) {
				if (touched.menuWidth == 0 || Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
					return false;
				}
				swiping = true;
				startScroll = touched.getScrollX();
				requestDisallowInterceptTouchEvent(true);
			}
			touched.scrollTo(Math.max(0, Math.min(touched.menuWidth, startScroll + (int) dx)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			slide(touched, touched.getScrollX() > touched.menuWidth / 2 ? touched.menuWidth : 0);
			return true;
		default:
			return false;
		}
	}

	/** A list row: the adapter's view, with the menu laid out just past its right edge. */
	private class Row extends ViewGroup {
		final LinearLayout menu;
		View content;
		SwipeMenu swipeMenu;
		int menuWidth;
		int position;

		Row(Context context) {
			super(context);
			menu = new LinearLayout(context);
			addView(menu);
		}

		void bind(View view, int position, int viewType) {
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view, 0);
			}
			this.position = position;
			if (open == this) {
				open = null;
			}
			scrollTo(0, 0);
			// The creator runs on every bind, recycled rows included; the library calls it only
			// when it builds a new row view, so there a menu is made once per row view and reused.
			swipeMenu = new SwipeMenu(viewType);
			if (creator != null) {
				creator.create(swipeMenu);
			}
			menu.removeAllViews();
			menuWidth = 0;
			for (int i = 0; i < swipeMenu.items.size(); i++) {
				SwipeMenuItem item = swipeMenu.items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setText(item.title);
				button.setTextColor(item.titleColor);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener's boolean result is ignored and the menu always slides shut
						// here; in the library, returning true leaves the menu open and only false
						// closes it.
						if (listener != null) {
							listener.onMenuItemClick(Row.this.position, swipeMenu, index);
						}
						slide(Row.this, 0);
					}
				});
				menu.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			measureChild(content, widthSpec, heightSpec);
			int height = content.getMeasuredHeight();
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(MeasureSpec.getSize(widthSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			content.layout(0, 0, width, content.getMeasuredHeight());
			menu.layout(width, 0, width + menuWidth, menu.getMeasuredHeight());
		}
	}

	/** Wraps the app's adapter so that each of its views sits in a Row. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.bind(inner.getView(position, row.content, parent), position, inner.getItemViewType(position));
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}
	}
}
