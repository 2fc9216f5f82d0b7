// Stands in for the emoticon keyboard's tool bar: one icon per emoticon set, plus fixed views at either end.
package com.keyboard.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.utils.imageloader.ImageBase;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsToolBarView extends LinearLayout {

	public interface OnToolBarItemClickListener {
		void onToolBarItemClick(int position);
	}

	private final LinearLayout items;
	private final List<OnToolBarItemClickListener> listeners = new ArrayList<OnToolBarItemClickListener>();

	public EmoticonsToolBarView(Context context) {
		super(context);
		items = new LinearLayout(context);
		addView(items, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void addOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
		listeners.add(listener);
	}

	public void addFixedView(View view, boolean isRight) {
		addView(view, isRight ? -1 : 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setSets(List<EmoticonSetBean> sets) {
		items.removeAllViews();
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < sets.size(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon.setImageBitmap(ImageBase.decode(getContext(), sets.get(i).getIconUri()));
			final int position = i;
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (OnToolBarItemClickListener l : new ArrayList<OnToolBarItemClickListener>(listeners)) {
						l.onToolBarItemClick(position);
					}
				}
			});
			items.addView(icon, new LayoutParams(size, LayoutParams.MATCH_PARENT));
		}
	}
}
