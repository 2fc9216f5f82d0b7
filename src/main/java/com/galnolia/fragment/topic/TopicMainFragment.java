/*
 * Shows one group's topic list and leaves every list request to the host through actiontListener.
 * Pull-to-refresh, the retry button, back, group details and a changed topic all call onAction
 * instead of loading anything here. The public methods initView, upDateOnLoad, onFailureLoad,
 * onSuccess, onFailure and cancelRefresh bring the results back into the list. bbsList is shared
 * with the group entity, so unread counts added to it elsewhere appear once onEventMainThread
 * redraws. Opening a topic stores its index in position, which onActivityResult uses to mark the
 * topic read. initView needs the views and adapter built in onCreateView.
 */
package com.galnolia.fragment.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.activity.group.CreateTopicActivity;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.load.LoadingAndRetryManager;
import com.galnolia.utils.load.OnLoadingAndRetryListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 群的话题列表：下拉刷新、加载更多，进入话题、发表话题、查看群资料
 * 宿主GroupTopicActivity：onAction(lastbbs,-1,null) 加载更多，(this,0,null) 刷新，("details",0,true) 群资料，(this,0,false) 返回
 */
public class TopicMainFragment extends HandledFragment implements View.OnClickListener {
	/**
	 * Request codes told apart in onActivityResult.
	 */
	private static final int REQUEST_NEW_TOPIC = 1;
	private static final int REQUEST_TOPIC = 2;
	@ViewInject(R.id.head_back)
	ImageButton btnBack;
	@ViewInject(R.id.head_title)
	TextView titleText;
	@ViewInject(R.id.head_right)
	Button btnRight;// 群资料
	@ViewInject(R.id.topic_list)
	PullListView topicList;
	@ViewInject(R.id.list_empty_toast)
	TextView textEmpty;
	@ViewInject(R.id.topic_new)
	Button btnNew;// 发表话题
	View view;
	private WorkGroupsEntity entity;
	private List<BBSEntity> bbsList = new ArrayList<BBSEntity>();
	private CommonAdapter<BBSEntity> adapter;
	/**
	 * Index into bbsList of the topic last opened, already corrected for header rows.
	 * onActivityResult reads it after the topic page returns.
	 */
	public int position;
	LoadingAndRetryManager mLoadingAndRetryManager;

	/**
	 * 返回总是交给宿主，由宿主关闭页面
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers with the back handler before any view exists, so mBackHandledInterface must
		// already be set, as onCreate does when the activity implements the interface.
		mBackHandledInterface.setSelectedFragment(this, 0);
		view = inflater.inflate(R.layout.n_topic_main, null);
		ViewUtils.inject(this, view);
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnNew.setOnClickListener(this);
		adapter = new CommonAdapter<BBSEntity>(getActivity(), bbsList, R.layout.layout_list_item11_discuss) {
			@Override
			public void convert(ViewHolder helper, BBSEntity item) {
				LinearLayout sign = helper.getView(R.id.discuss_sign);
				// Rows are recycled, so badges left by a previous topic are removed before this
				// topic's sticky and digest icons are added.
				sign.removeAllViews();
				// The flags are boxed Integers, hence the null checks; only the value 1 shows an
				// icon.
				if (item.getIstop() != null && item.getIstop() == 1) {
					sign.addView(addPic(R.drawable.group_sticky_posts));
				}
				if (item.getIselite() != null && item.getIselite() == 1) {
					sign.addView(addPic(R.drawable.group_add_to_digest));
				}
				helper.setText(R.id.discuss_theme, item.getTitle());
				helper.setText(R.id.discuss_doc_name, item.getRealname());
				helper.setText(R.id.discuss_time, item.getAddtime());
				helper.setText(R.id.discuss_num, "" + item.getReply());
				helper.setImageByUrl(R.id.discuss_doc_head, OSSService.getInstance().getImageUrl(item.getHeadurl()));
				if (item.getNum() != null && item.getNum() > 0) {
					helper.getView(R.id.group_msg_num).setVisibility(View.VISIBLE);
					// Counts above 99 are capped, e.g. 150 shows 99; a count that is null or 0
					// hides the badge.
					helper.setText(R.id.group_msg_num, item.getNum() > 99 ? "99" : "" + item.getNum());
				} else {
					helper.getView(R.id.group_msg_num).setVisibility(View.GONE);
				}
			}
		};
		topicList.setAdapter(adapter);
		topicList.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The same call, with the fragment, 0 and null, is made by the retry button and
				// after a topic changes.
				actiontListener.onAction(TopicMainFragment.this, 0, null);
			}
		});
		topicList.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// With nothing loaded there is no last id to page from, so the footer goes
				// straight to no-more.
				if (bbsList.isEmpty()) {
					topicList.setNoMore();
				} else {
					// The paging key is the bbsid of the last loaded topic, with -1 marking a
					// load-more request; the page comes back through upDateOnLoad.
					actiontListener.onAction(bbsList.get(bbsList.size() - 1).getBbsid(), -1, null);
				}
			}
		});
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// Header rows shift the adapter index. For example, with one header a tap on index
				// 3 opens bbsList[2]; taps on header or footer rows fail the bounds check.
				position = index - topicList.getHeaderViewsCount();
				if (position >= 0 && position < bbsList.size()) {
					Intent intent = new Intent(getActivity(), GroupChatActivity.class);
					intent.putExtra("bbs", bbsList.get(position));
					intent.putExtra("isfavour", -1);
					intent.putExtra("isadmin", entity.getIsadmin());
					startActivityForResult(intent, REQUEST_TOPIC);
					MyUtils.inActicity(getActivity());
				}
			}
		});
		// Registered here and unregistered in onDestroyView, so events arrive only while the view
		// exists.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The overlay covers topic_content and stays in loading state until onSuccess or onFailure
		// is called.
		mLoadingAndRetryManager = LoadingAndRetryManager.generate(view.findViewById(R.id.topic_content),
				new OnLoadingAndRetryListener() {
					@Override
					public void setRetryEvent(View retryView) {
						retryView.findViewById(R.id.page_iv).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry shows loading again and asks for the first page, like
								// pull-to-refresh.
								mLoadingAndRetryManager.showLoading();
								actiontListener.onAction(TopicMainFragment.this, 0, null);
							}
						});
					}
				});
		mLoadingAndRetryManager.showLoading();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private ImageView addPic(int resid) {
		ImageView pic = new ImageView(getActivity());
		// Icons are 15dp square with 3px side margins.
		int px = SmartFragmentActivity.dip2px(getActivity(), 15);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
		params.setMargins(3, 0, 3, 0);
		pic.setLayoutParams(params);
		pic.setImageResource(resid);
		return pic;
	}

	/**
	 * 显示群的第一页话题（v1.2/team的结果）
	 */
	public void initView(WorkGroupsEntity entity) {
		// Also stored in the static DataManger.groupentity.
		this.entity = entity;
		DataManger.groupentity = entity;
		List<BBSEntity> first = entity.getBBSList();
		// When the entity already holds bbsList itself, clearing and copying would empty the
		// source before the copy, so the list is left as is.
		if (first != bbsList) {
			bbsList.clear();
			if (first != null) {
				bbsList.addAll(first);
			}
			// YangService在群缓存的话题上累加未读数，列表与缓存用同一个列表
			entity.setBBSList(bbsList);
		}
		initGroupData();
		// Any isadmin of 0 or more shows the new-topic button; null or a negative value hides it.
		btnNew.setVisibility(entity.getIsadmin() != null && entity.getIsadmin() >= 0 ? View.VISIBLE : View.GONE);
		textEmpty.setVisibility(bbsList.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		topicList.refreshComplete();
		// An empty first page also ends load-more, matching onGetMore's empty-list case.
		if (bbsList.isEmpty()) {
			topicList.setNoMore();
		}
	}

	/**
	 * 群名改变后更新标题
	 */
	public void initGroupData() {
		titleText.setText(entity.getName());
	}

	public void onSuccess() {
		mLoadingAndRetryManager.showContent();
	}

	public void onFailure() {
		mLoadingAndRetryManager.showRetry();
	}

	public void cancelRefresh() {
		topicList.refreshComplete();
	}

	/**
	 * 加载更多的结果
	 */
	public void upDateOnLoad(List<BBSEntity> list) {
		// A null or empty page counts as the end of the list. Nothing is appended, and the footer
		// switches to no-more instead of getMoreComplete.
		if (list == null || list.isEmpty()) {
			onFailureLoad();
			return;
		}
		bbsList.addAll(list);
		adapter.notifyDataSetChanged();
		topicList.getMoreComplete();
	}

	/**
	 * 没有更多话题（或加载失败，下拉刷新后可再加载）
	 */
	public void onFailureLoad() {
		topicList.setNoMore();
	}

	/**
	 * 8 群里有新回复：YangService已累加该群话题的未读数
	 */
	public void onEventMainThread(MessageEntity msg) {
		// The group is matched by comparing its teaid with the message text. entity is null until
		// initView runs, so events that arrive earlier are ignored.
		if (msg.getAction() != null && msg.getAction() == 8 && entity != null && entity.getTeaid().equals(msg.getText())) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				// The third argument separates back (false) from group details (true).
				actiontListener.onAction(this, 0, false);
				break;
			case R.id.head_right:// 群资料
				actiontListener.onAction("details", 0, true);
				break;
			case R.id.topic_new:// 发表话题
				Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
				intent.putExtra("teamid", entity.getTeaid());
				intent.putExtra("isnew", 0);
				intent.putExtra("isadmin", entity.getIsadmin());
				startActivityForResult(intent, REQUEST_NEW_TOPIC);
				MyUtils.inActicity(getActivity());
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_NEW_TOPIC:
				// Besides RESULT_OK, code 201 also reloads the first page.
				if (resultCode == Activity.RESULT_OK || resultCode == 201) {
					actiontListener.onAction(this, 0, null);
				}
				break;
			case REQUEST_TOPIC:
				// 201 话题已删除，200 置顶/精华有变化，203 标题已改
				if (resultCode == 200 || resultCode == 201 || resultCode == 203) {
					actiontListener.onAction(this, 0, null);
				}
				// A deleted topic (201) is not marked read. Otherwise, if the opened topic still
				// has unread replies, it goes to readTopic; position is checked against the
				// current list size first.
				if (resultCode != 201 && position < bbsList.size() && bbsList.get(position).getNum() != null
						&& bbsList.get(position).getNum() > 0) {
					readTopic(bbsList.get(position));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 话题标为已读，群列表随之更新未读数
	 */
	private void readTopic(final BBSEntity bbs) {
		// Constant.map is a static parameter map, so it is cleared before this request's values go
		// in.
		Constant.map.clear();
		Constant.map.put("bbsid", bbs.getBbsid());
		Constant.map.put("userid", userid);
		TwitterRestClient.post("https://api.service.example/client_b/v1.0/bbs/read?token=YOUR_API_TOKEN",
				Constant.getPatamterMap(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						// Only a response that passes verifJson zeroes the local count, redraws
						// the row and posts a MessageEntity with action -10 on EventBus. A failed
						// request leaves the count as it was.
						if (JsonType.verifJson(json)) {
							bbs.setNum(0);
							adapter.notifyDataSetChanged();
							MessageEntity msg = new MessageEntity();
							msg.setAction(-10);
							EventBus.getDefault().post(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});
	}
}
