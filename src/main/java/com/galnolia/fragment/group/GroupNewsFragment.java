/*
 * Shows the group verification messages held in the static DataManger.groupNews, inside a
 * pull-to-refresh scroll view. A pull from the top notifies the host with code 0. initListData
 * stops the refresh and either shows the empty image or builds a fresh adapter over the current
 * list. A row's accept button puts the request parameters into Constant.map, records the row in
 * position, and notifies code 1. result then marks that row as status 1 and redraws it. A row tap
 * records position and notifies with the click listener as the first argument.
 */
package com.galnolia.fragment.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.GroupMessageEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartListView;

public class GroupNewsFragment extends HandledFragment implements View.OnClickListener{
	@ViewInject(R.id.head_back)
	private ImageButton btnBack;
	@ViewInject(R.id.head_title)
	TextView titleText;
	@ViewInject(R.id.head_right)
	private Button btnright;
	@ViewInject(R.id.scrollview)
	PullToRefreshScrollView scroll;
	// 背景图片
	@ViewInject(R.id.palmsg_null)
	private ImageView palmsg_null;
	// 查看刷新列表
	@ViewInject(R.id.refreshList)
	private PullListView refreshView;
	// 验证消息列表
	@ViewInject(R.id.regionList)
	public SmartListView listView;
	public CommonAdapter<GroupMessageEntity> verifyAdapter;

	/**
	 * Row index set by the accept button (from its tag) or by a row tap; result reads it.
	 */
	public Integer position;
	private View view;

	boolean hadIntercept;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_list, null);
		ViewUtils.inject(this, view);
		mBackHandledInterface.setSelectedFragment(this,2);
		initView();
		return view;
	}

	@Override
	public boolean onBackPressed() {
		 // The first back press is consumed; every later press returns false.
		 if (hadIntercept) {
	            return false;
	        } else {
	        	hadIntercept = true;
	            return true;
	        }
	}

	public void initView() {
		titleText.setText("群"+getString(R.string.work_groups_menu_3));
		btnright.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		// Only a pull from the top starts a refresh.
		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				actiontListener.onAction(0,2,null);
			}

		});
	}

	public void cancelRefresh() {
		scroll.onRefreshComplete();
	}

	public void initListData() {
		// Runs first, so the refresh indicator stops whether the list is empty or not.
		cancelRefresh();
		// Null and empty lists both take the empty branch; isEmpty() and size() <= 0 test the same
		// thing.
		if (DataManger.groupNews == null || DataManger.groupNews.isEmpty()
				||  DataManger.groupNews.size() <= 0) {
			// When the list exists but is empty and an adapter was built earlier, the adapter is
			// notified before the list view is hidden.
			if (verifyAdapter != null && DataManger.groupNews != null) {
				DataManger.groupNews.clear();
				verifyAdapter.notifyDataSetChanged();
			}
			listView.setVisibility(View.GONE);
			palmsg_null.setImageResource(R.drawable.verify_msg_null);
			palmsg_null.setVisibility(View.VISIBLE);
			return;
		} else {
			palmsg_null.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
			// A new adapter is built on every call, over whatever list DataManger.groupNews
			// currently references.
			verifyAdapter = new CommonAdapter<GroupMessageEntity>(getActivity(),
					DataManger.groupNews, R.layout.layout_list_item8_button) {

				@SuppressLint("ResourceAsColor")
				@Override
				public void convert(final ViewHolder helper, final GroupMessageEntity item) {
					helper.setImageByUrl(
							R.id.list_item_left_hint,
							OSSService.getInstance().getImageUrl(item.getHeadurl()));
					helper.getView(R.id.list_item_btn)
							.setVisibility(View.VISIBLE);
					// action and status are used as indexes into DataManger.action and
					// DataManger.state, so they must lie within those arrays.
					helper.setText(R.id.list_item, DataManger.action[item.getAction()]);
					// Action 1 uses the invit1 string; every other action uses invit.
					helper.setText(R.id.list_item_text,(item.getAction()==1? getString(R.string.work_team_to_invit1) :getString(R.string.work_team_to_invit))+"\t\t"
							+ MyUtils.obj2String(item.getRealname()));
					helper.getView(R.id.msg_come).setVisibility(View.VISIBLE);
					helper.setText(R.id.msg_come,
							getString(R.string.work_team_invit_group)
									+ "\t\t" + item.getTeam());
					helper.setText(R.id.list_item_btn,
							DataManger.state[item.getStatus()]);
					Button btn = helper.getView(R.id.list_item_btn);
					// Only status 0 gets an active button; any other status gets a non-clickable
					// white button. result sets status 1, so an accepted row redraws as disabled.
					if (item.getStatus() == 0) {
						btn.setBackgroundResource(R.drawable.btn_login_selector);
						// The tag carries the row position to the click handler, which copies it
						// into the fragment's position field.
						btn.setTag(helper.getPosition());
						btn.setTextColor(getActivity().getResources().getColor(R.color.white));
						btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GroupNewsFragment.this.position = (Integer) v.getTag();
								// The shared map is cleared and filled before the listener is
								// called, so it is ready when code 1 is handled.
								Constant.map.clear();
								Constant.map.put("teamid", item.getTeamid());
								Constant.map.put("userid", userid);
								Constant.map.put("applyid", item.getAppid());
								Constant.map.put("status", "accept");
								actiontListener.onAction(1,2,null);
							}
						});
					} else {
						btn.setClickable(false);
						btn.setBackgroundResource(R.color.white);
						btn.setTextColor(getActivity().getResources().getColor(R.color.darkgray));
					}
				}
			};
			listView.setAdapter(verifyAdapter);
			listView.setFocusable(false);
			// Scrolls the container back to its top after the list is rebuilt.
			scroll.smoothToTop();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					GroupNewsFragment.this.position = position;
					// Here this is the OnItemClickListener, not the fragment, so the host receives
					// the listener object.
					actiontListener.onAction(this,2,true);
				}
				
			});
		

	}

	public void result() {
		// Needs position to have been set by a click and the list to still hold that row;
		// notifying the adapter redraws the row with a disabled button.
		DataManger.groupNews.get(position).setStatus(1);
		verifyAdapter.notifyDataSetChanged();
		Toast.makeText(getActivity(), "已同意加群申请", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			actiontListener.onAction(this,2,false);
			break;
		}
	}
}
