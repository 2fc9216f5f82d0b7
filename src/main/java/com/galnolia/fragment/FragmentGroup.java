/*
 * Shows the work-group tab: a header with entries for notices, favourite topics and recommended
 * groups, above one list that mixes section titles, empty-section prompts and groups. initGroups
 * rebuilds the shared DataManger.workGroups from workGroupsAdmin and workGroupsJion.
 * Pull-to-refresh and event -10 run loadGroups, which on success calls loadApplyNum, which always
 * ends in onLoaded. As a result, the list is redrawn once, after both the groups and the notice
 * count have arrived.
 */
package com.galnolia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.activity.MainActivity;
import com.galnolia.activity.group.CreateGroupActivity;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.adapter.GroupAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作群主页：群通知、收藏的话题、推荐的群入口，以及我管理的群和我加入的群
 */
public class FragmentGroup extends BaseFragemnt implements View.OnClickListener {
	@ViewInject(R.id.head_right)
	private Button btnCreate;// 创建工作群
	@ViewInject(R.id.group_list)
	private PullListView groupList;
	private TextView groupNewsNum;// 群通知未读数
	private GroupAdapter adapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.n_fragment_group, null);
		ViewUtils.inject(this, view);
		View header = inflater.inflate(R.layout.n_group_header, null);
		groupNewsNum = (TextView) header.findViewById(R.id.group_news_num);
		header.findViewById(R.id.group_news).setOnClickListener(this);
		header.findViewById(R.id.group_favour).setOnClickListener(this);
		header.findViewById(R.id.group_recommend).setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		groupList.addHeaderView(header);
		// DataManger.workGroups is only cleared and refilled, never reassigned, so the list object
		// handed to the adapter here stays the one being updated.
		adapter = new GroupAdapter(getActivity(), DataManger.workGroups);
		groupList.setAdapter(adapter);
		groupList.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadGroups();
			}
		});
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// List positions include the header row. Taps on the header, or beyond the data,
				// give an index outside the list and are ignored.
				int index = position - groupList.getHeaderViewsCount();
				if (index < 0 || index >= DataManger.workGroups.size()) {
					return;
				}
				WorkGroupsEntity group = DataManger.workGroups.get(index);
				// 分组标题("")和提示行("-1")不是群
				if (!group.getTeaid().equals("") && !group.getTeaid().equals("-1")) {
					Intent intent = new Intent(getActivity(), GroupTopicActivity.class);
					intent.putExtra("teaid", group.getTeaid());
					intent.putExtra("isSeek", 0);
					startActivity(intent);
					MyUtils.inActicity(getActivity());
				}
			}
		});
		EventBus.getDefault().register(this);
		initGroups();
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 由我管理的群和我加入的群组成列表，每部分前加标题，没有群时加一条提示
	 */
	private void initGroups() {
		// Clearing first stops rows from piling up; two admin groups and no joined groups give
		// five rows: title, group, group, title, prompt.
		DataManger.workGroups.clear();
		addSection(getString(R.string.n_group_admin), DataManger.workGroupsAdmin, getString(R.string.n_group_admin_null), 0);
		addSection(getString(R.string.n_group_join), DataManger.workGroupsJion, getString(R.string.n_group_join_null), 1);
		adapter.notifyDataSetChanged();
		initNum();
	}

	/**
	 * Adds a title row with an empty teaid, then either the groups or, for a null or empty list,
	 * one prompt row with teaid "-1" and isjoin marking the section.
	 */
	private void addSection(String title, List<WorkGroupsEntity> groups, String empty, int isjoin) {
		WorkGroupsEntity section = new WorkGroupsEntity();
		section.setTeaid("");
		section.setName(title);
		DataManger.workGroups.add(section);
		if (groups == null || groups.isEmpty()) {
			WorkGroupsEntity prompt = new WorkGroupsEntity();
			prompt.setTeaid("-1");
			prompt.setName(empty);
			prompt.setIsjoin(isjoin);
			DataManger.workGroups.add(prompt);
		} else {
			DataManger.workGroups.addAll(groups);
		}
	}

	/**
	 * 群通知数与各群未读数，有未读时标签显示小红点
	 */
	private void initNum() {
		// Counts above 99 show as "99+"; for example, 150 shows "99+" and 7 shows "7".
		if (DataManger.groupMsgNum > 0) {
			groupNewsNum.setVisibility(View.VISIBLE);
			groupNewsNum.setText(DataManger.groupMsgNum > 99 ? "99+" : "" + DataManger.groupMsgNum);
		} else {
			groupNewsNum.setVisibility(View.GONE);
		}
		// The badge shows when there are notices or when any row has an unread count above 0.
		// Title and prompt rows have a null num, so they never count.
		boolean unread = DataManger.groupMsgNum > 0;
		for (WorkGroupsEntity group : DataManger.workGroups) {
			if (group.getNum() != null && group.getNum() > 0) {
				unread = true;
			}
		}
		MainActivity main = (MainActivity) getActivity();
		if (main != null && main.groupBadge != null) {
			if (unread) {
				main.groupBadge.show();
			} else {
				main.groupBadge.hide();
			}
		}
	}

	/**
	 * 重新获取我的工作群，再获取群通知数
	 */
	private void loadGroups() {
		TwitterRestClient.get("https://api.service.example/client_b/v1.4/team?token=YOUR_API_TOKEN&userid=" + userid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				// A non-zero result code keeps the previous group lists, but the notice count is
				// still fetched so the refresh can finish.
				if (JsonType.verifJsonGetResult(json) == 0) {
					try {
						// The results hold two arrays, admin and join, which become the two source
						// lists that initGroups merges.
						JSONObject teams = new JSONObject(DataUtls.getResults(json));
						DataManger.workGroupsAdmin = Constant.GSON.fromJson(teams.getString("admin"), new TypeToken<List<WorkGroupsEntity>>() {
						}.getType());
						DataManger.workGroupsJion = Constant.GSON.fromJson(teams.getString("join"), new TypeToken<List<WorkGroupsEntity>>() {
						}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadApplyNum();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Stops the pull indicator here, because onLoaded does not run on this path.
				groupList.refreshComplete();
				assistTool.showToast(R.string.network, Toast.LENGTH_SHORT);
			}
		});
	}

	private void loadApplyNum() {
		TwitterRestClient.get("https://api.service.example/client_b/v1.0/team/applynum?token=YOUR_API_TOKEN&userid=" + userid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				try {
					// Reads apply from the top level without the result-code check used for the
					// groups. A missing key leaves the old count in place.
					DataManger.groupMsgNum = new JSONObject(json).getInt("apply");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoaded();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onLoaded();
			}
		});
	}

	private void onLoaded() {
		// A response can arrive after the fragment is detached, and getString in initGroups fails
		// on a detached fragment.
		if (getActivity() != null) {
			groupList.refreshComplete();
			initGroups();
		}
	}

	/**
	 * -10 群列表有变化，重新获取；-11 退出了群（userid为群id）；5、6 群通知有变化；8 群里有新回复（postion为该群在列表中的位置）
	 */
	public void onEventMainThread(MessageEntity msg) {
		if (msg.getAction() == null) {
			return;
		}
		switch (msg.getAction()) {
			case -10:
				loadGroups();
				break;
			case 5:
			case 6:
				loadApplyNum();
				break;
			case -11:
				// Removes the group from both source lists locally, with no request, and then
				// rebuilds the merged list.
				removeGroup(DataManger.workGroupsAdmin, msg.getUserid());
				removeGroup(DataManger.workGroupsJion, msg.getUserid());
				initGroups();
				break;
			case 8:
				// postion indexes the merged list, title and prompt rows included. postion 3 in a
				// list of 5 rows raises row 3's num from null to 1.
				if (msg.getType() != null && msg.getType() && msg.getPostion() != null && msg.getPostion() < DataManger.workGroups.size()) {
					WorkGroupsEntity group = DataManger.workGroups.get(msg.getPostion());
					group.setNum((group.getNum() == null ? 0 : group.getNum()) + 1);
					adapter.notifyDataSetChanged();
					initNum();
				}
				break;
			default:
				break;
		}
	}

	private void removeGroup(List<WorkGroupsEntity> groups, String teaid) {
		if (groups == null) {
			return;
		}
		Iterator<WorkGroupsEntity> it = groups.iterator();
		while (it.hasNext()) {
			if (it.next().getTeaid().equals(teaid)) {
				it.remove();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_right:// 创建工作群
				if (perfect == 0) {
					assistTool.showToast(getString(R.string.n_perfect_first));
					break;
				}
				startActivity(new Intent(getActivity(), CreateGroupActivity.class));
				MyUtils.inActicity(getActivity());
				break;
			case R.id.group_news:// 群通知
				// The int picks the page of WorkGroupMainActivity: 1 for notices, 2 for favourite
				// topics, 0 for recommended groups.
				MyUtils.intentActivity(getActivity(), WorkGroupMainActivity.class, 1);
				MyUtils.inActicity(getActivity());
				break;
			case R.id.group_favour:// 收藏的话题
				MyUtils.intentActivity(getActivity(), WorkGroupMainActivity.class, 2);
				MyUtils.inActicity(getActivity());
				break;
			case R.id.group_recommend:// 推荐的群
				MyUtils.intentActivity(getActivity(), WorkGroupMainActivity.class, 0);
				MyUtils.inActicity(getActivity());
				break;
			default:
				break;
		}
	}
}
