/*
 * Adapter over a list of AppBean that draws each item as u_item_app with an icon and a name. The
 * list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.galnolia.utils.expressionutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.R;

import java.util.List;

/**
 * “+”面板的功能格子：图标加名称
 */
public class AppsAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<AppBean> mList;

	public AppsAdapter(Context context, List<AppBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AppBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused directly; the icon and name are both set again below, so
		// nothing from the old item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.u_item_app, parent, false);
		}
		AppBean bean = mList.get(position);
		((ImageView) convertView.findViewById(R.id.u_app_icon)).setImageResource(mContext.getResources()
				.getIdentifier(bean.getIcon(), "drawable", mContext.getPackageName()));
		((TextView) convertView.findViewById(R.id.u_app_name)).setText(bean.getFuncName());
		return convertView;
	}
}
