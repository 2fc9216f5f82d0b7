/*
 * Shows the friends tab: a header of entry points with counters for friend requests and unread
 * friend messages, above an expandable list of friends by group taken from
 * DataManger.friendgroups. On creation it draws from data already held. Later events call
 * loadFriends or loadNum, which replace the shared data and redraw. initNum also drives the main
 * tab's palBadge, which is shown while either counter is above 0.
 */
package com.galnolia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.activity.MainActivity;
import com.galnolia.activity.SeekActivty;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.news.NewActivity;
import com.galnolia.activity.pal.FriendActivity;
import com.galnolia.adapter.FriendBuddyAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友主页：搜索好友、新的朋友、好友消息、可能认识的人、分组管理入口，以及按分组显示的好友
 */
public class FragmentPal extends BaseFragemnt implements View.OnClickListener {
	@ViewInject(R.id.head_right)
	private Button btnAdd;// 添加朋友
	@ViewInject(R.id.pal_list)
	private ExpandableListView palList;
	private TextView newFriendNum;// 好友申请数
	private TextView palMsgNum;// 好友消息未读数
	private FriendBuddyAdapter adapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.n_fragment_pal, null);
		ViewUtils.inject(this, view);
		View header = inflater.inflate(R.layout.n_pal_header, null);
		newFriendNum = (TextView) header.findViewById(R.id.pal_new_friend_num);
		palMsgNum = (TextView) header.findViewById(R.id.pal_msg_num);
		header.findViewById(R.id.pal_search).setOnClickListener(this);
		header.findViewById(R.id.pal_new_friend).setOnClickListener(this);
		header.findViewById(R.id.pal_msg).setOnClickListener(this);
		header.findViewById(R.id.pal_may_know).setOnClickListener(this);
		header.findViewById(R.id.pal_group_manager).setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		palList.addHeaderView(header);
		palList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index friendgroups directly, which holds only
				// because initFriends builds the adapter from that same list.
				Doctor doctor = DataManger.friendgroups.get(groupPosition).getUserList().get(childPosition);
				Intent intent = new Intent(getActivity(), DoctorInfoActivity.class);
				// 好友记录中对方的id可能只在friend字段
				intent.putExtra("userid", doctor.getUserid() == null ? doctor.getFriend() : doctor.getUserid());
				startActivity(intent);
				MyUtils.inActicity(getActivity());
				return true;
			}
		});
		EventBus.getDefault().register(this);
		initFriends();
		initNum();
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 按分组显示好友，并统计好友总数
	 */
	private void initFriends() {
		// Skips null member lists; groups with 3 members, 0 members and a null list give
		// PALNUMBERS of 3.
		int count = 0;
		for (GroupEntity group : DataManger.friendgroups) {
			if (group.getUserList() != null) {
				count += group.getUserList().size();
			}
		}
		DataManger.PALNUMBERS = count;
		// A new adapter is built each time because loadFriends assigns a new list object to
		// DataManger.friendgroups.
		adapter = new FriendBuddyAdapter(getActivity(), DataManger.friendgroups);
		palList.setAdapter(adapter);
	}

	/**
	 * 好友申请数和好友消息数，有任一时标签显示小红点
	 */
	private void initNum() {
		showNum(newFriendNum, DataManger.palnewsnum);
		showNum(palMsgNum, DataManger.palmsgnum);
		MainActivity main = (MainActivity) getActivity();
		if (main != null && main.palBadge != null) {
			if (DataManger.palnewsnum > 0 || DataManger.palmsgnum > 0) {
				main.palBadge.show();
			} else {
				main.palBadge.hide();
			}
		}
	}

	private void showNum(TextView text, int num) {
		// A count of 0 or less hides the view, although the text is still set; 120 shows "99+" and
		// 8 shows "8".
		text.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		text.setText(num > 99 ? "99+" : "" + num);
	}

	/**
	 * 重新获取好友分组
	 */
	private void loadFriends() {
		TwitterRestClient.get("https://api.service.example/client_b/v1.0/friend/group?token=YOUR_API_TOKEN&withuser=1&userid=" + userid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				// Here the whole response is parsed as the group array. If the fragment is
				// detached, the new data is not stored at all.
				if (JsonType.verifJsonGetResult(json) == 0 && getActivity() != null) {
					DataManger.friendgroups = Constant.GSON.fromJson(json, new TypeToken<List<GroupEntity>>() {
					}.getType());
					initFriends();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * 重新获取好友申请数和好友消息数
	 */
	private void loadNum() {
		TwitterRestClient.get("https://api.service.example/client_b/v1.0/friend/num?token=YOUR_API_TOKEN&userid=" + userid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				try {
					JSONObject obj = new JSONObject(json);
					// talk is the unread message count and friend is the request count. A missing
					// key stops at that point, so palmsgnum can update while palnewsnum does not.
					DataManger.palmsgnum = obj.getInt("talk");
					DataManger.palnewsnum = obj.getInt("friend");
					// The counters are stored even when detached, so the next onCreateView shows
					// them.
					if (getActivity() != null) {
						initNum();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * 3 收到好友申请；4 好友消息（新消息或已读）；16 分组或好友有变化；-13 处理了好友申请
	 */
	public void onEventMainThread(MessageEntity msg) {
		if (msg.getAction() == null) {
			return;
		}
		switch (msg.getAction()) {
			case 3:
			case 4:
				// These events change only the counters, so the friend list is not fetched again.
				loadNum();
				break;
			case 16:
				loadFriends();
				break;
			// Handling a request changes both the friend groups and the request count, so both are
			// fetched.
			case -13:
				loadFriends();
				loadNum();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_right:// 添加朋友
			case R.id.pal_may_know:// 可能认识的人
				// The int picks FriendActivity's page: 0 for add or may-know, 2 for new requests,
				// 3 for group management.
				MyUtils.intentActivity(getActivity(), FriendActivity.class, 0);
				break;
			case R.id.pal_search:// 搜索好友
				MyUtils.intentActivity(getActivity(), SeekActivty.class, 1);
				break;
			case R.id.pal_new_friend:// 新的朋友（好友申请）
				MyUtils.intentActivity(getActivity(), FriendActivity.class, 2);
				break;
			case R.id.pal_msg:// 好友消息
				MyUtils.intentActivity(getActivity(), NewActivity.class, 0);
				break;
			case R.id.pal_group_manager:// 分组管理
				MyUtils.intentActivity(getActivity(), FriendActivity.class, 3);
				break;
			default:
				break;
		}
		// Runs after every click, including clicks on ids that matched no case.
		MyUtils.inActicity(getActivity());
	}
}
