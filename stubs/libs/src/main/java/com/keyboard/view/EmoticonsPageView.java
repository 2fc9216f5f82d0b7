// Stands in for the emoticon keyboard's page view: the sets' emoticons in pages of line x row cells, each page
// ending with a delete cell when its set asks for one.
package com.keyboard.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.utils.imageloader.ImageBase;
import com.keyboard.view.I.IView;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsPageView extends ViewPager {
	private final List<IView> listeners = new ArrayList<IView>();
	/** per page: {set index, index of its first emoticon} */
	private final List<int[]> pages = new ArrayList<int[]>();
	private List<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
	private OnClickListener onDelete;

	public EmoticonsPageView(Context context) {
		super(context);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (IView l : listeners) {
					l.onPageChangeTo(position);
				}
			}
		});
	}

	public void addIViewListener(IView listener) {
		listeners.add(listener);
	}

	public void setOnDeleteClick(OnClickListener onDelete) {
		this.onDelete = onDelete;
	}

	public void setSets(List<EmoticonSetBean> sets) {
		this.sets = sets;
		pages.clear();
		for (int s = 0; s < sets.size(); s++) {
			int size = sets.get(s).getEmoticonList().size();
			int first = 0;
			do {
				pages.add(new int[] { s, first });
				first += perPage(sets.get(s));
			} while (first < size);
		}
		setAdapter(new Pages());
	}

	/** Turns to the first page of this set. */
	public void showSet(int setIndex) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i)[0] == setIndex) {
				setCurrentItem(i);
				return;
			}
		}
	}

	private static int perPage(EmoticonSetBean set) {
		int n = set.getLine() * set.getRow() - (set.isShowDelBtn() ? 1 : 0);
		return n > 0 ? n : Math.max(1, set.getEmoticonList().size());
	}

	private GridView page(int index) {
		final EmoticonSetBean set = sets.get(pages.get(index)[0]);
		int first = pages.get(index)[1];
		final List<EmoticonBean> items = set.getEmoticonList().subList(first,
				Math.min(first + perPage(set), set.getEmoticonList().size()));
		final int cells = items.size() + (set.isShowDelBtn() ? 1 : 0);
		final int lines = Math.max(1, set.getLine());
		GridView grid = new GridView(getContext());
		grid.setNumColumns(Math.max(1, set.getRow()));
		grid.setVerticalSpacing(set.getVerticalSpacing());
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return cells;
			}

			@Override
			public Object getItem(int position) {
				return position < items.size() ? items.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = new ImageView(getContext());
				int height = parent.getHeight() > 0
						? (parent.getHeight() - set.getVerticalSpacing() * (lines - 1)) / lines
						: AbsListView.LayoutParams.WRAP_CONTENT;
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int pad = set.getItemPadding();
				cell.setPadding(pad, pad, pad, pad);
				if (position < items.size()) {
					cell.setImageBitmap(ImageBase.decode(getContext(), items.get(position).getIconUri()));
					cell.setContentDescription(items.get(position).getContent());
					for (IView l : listeners) {
						l.onItemDisplay(items.get(position));
					}
				} else {
					cell.setImageResource(android.R.drawable.ic_input_delete);
				}
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < items.size()) {
					for (IView l : new ArrayList<IView>(listeners)) {
						l.onItemClick(items.get(position));
					}
				} else if (onDelete != null) {
					onDelete.onClick(view);
				}
			}
		});
		return grid;
	}

	private class Pages extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView grid = page(position);
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
