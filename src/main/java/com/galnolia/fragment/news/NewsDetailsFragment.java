/*
 * Shows one system message's title, time and content, with only a back button that reports the
 * fragment to the host under code 2. onCreateView sets up just the header. The body is filled by
 * initView, which must be called after the view exists and after msg has been assigned.
 */
package com.galnolia.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.entity.NewsEntity;
import com.galnolia.fragment.HandledFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 消息详情
 * 
 */
public class NewsDetailsFragment extends HandledFragment implements
		View.OnClickListener {
	@ViewInject(R.id.sys_msg) private LinearLayout sys_msg;// 系统消息
	@ViewInject(R.id.sys_msg_time) private TextView sys_msg_time;// 时间
	@ViewInject(R.id.msg_title) private TextView msg_title;// 标题
	@ViewInject(R.id.sys_msg_content) private TextView sys_msg_content;// 消息内容
	@ViewInject(R.id.head_back) private ImageButton btnBack;// 头部返回按钮
	@ViewInject(R.id.head_title) private TextView titleText;// 标题
	@ViewInject(R.id.head_right) private Button btnright;// 头部确定按钮
	/**
	 * Must be set before initView runs; initSysmsg reads getAddtime and getMatter from it.
	 */
	public NewsEntity msg;
	View view;

	boolean hadIntercept;

	/**
	 * True the first time it is called, false afterwards.
	 */
	public boolean onBackPressed() {
		final boolean result = !hadIntercept;
		hadIntercept = true;
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBackHandledInterface.setSelectedFragment(this, 2);
		view = inflater.inflate(R.layout.layout_my_msg_detail, null);
		ViewUtils.inject(this, view);
		btnright.setVisibility(View.GONE);
		titleText.setText(R.string.system_messa_title);
		btnBack.setOnClickListener(this);
		return view;
	}

	public void initView() {
		// The system-message block is made visible before its fields are filled.
		sys_msg.setVisibility(View.VISIBLE);
		initSysmsg();
	}

	private void initSysmsg() {
		// The heading is a fixed string resource, not taken from msg.
		msg_title.setText(getString(R.string.sys_msg_text));
		sys_msg_time.setText(msg.getAddtime());
		sys_msg_content.setText(msg.getMatter());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			actiontListener.onAction(this, 2, false);
			break;
		default:
			break;
		}

	}
}
