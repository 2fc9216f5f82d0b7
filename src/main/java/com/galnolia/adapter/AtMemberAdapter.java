/*
 * Binds a list of Doctor entries to rows that each show the real name and a circular head image.
 * Each row's layout is inflated once and then reused through a ViewHolder stored as the view's
 * tag.
 */
package com.galnolia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import java.util.List;

public class AtMemberAdapter extends BaseAdapter {

	List<Doctor> memberList;
	Context context;

	public AtMemberAdapter(List<Doctor> memberList, Context context) {
		this.memberList = memberList;
		this.context = context;
	}

	@Override
	public int getCount() {
		Log.i("---", memberList.size() + "");
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so the layout is inflated and its two
		// views are looked up once. A recycled row hands back the holder already stored in its
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.at_groupe_member_item, null);
			holder = new ViewHolder();
			holder.memberName = (TextView) convertView.findViewById(R.id.tv_doctor_name);
			holder.memberHead = (CircleImg) convertView.findViewById(R.id.group_member_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Doctor doctor = memberList.get(position);
		holder.memberName.setText(doctor.getRealname());
		// The entry whose real name is the fixed all-members label shows a bundled drawable
		// instead of a downloaded avatar. Every other entry resolves its head URL through
		// OSSService. getRealname() must not return null here, because equals is called on it.
		if (doctor.getRealname().equals("全体成员")) {
			holder.memberHead.setImageResource(R.drawable.quantichengyuan);
		} else {
			ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(doctor.getHeadurl()),
					holder.memberHead, MyUtils.getOptions());
		}

		return convertView;
	}

	public class ViewHolder {
		TextView memberName;
		CircleImg memberHead;
	}
}
