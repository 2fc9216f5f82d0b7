/*
 * Shows the user's favourited discussion topics, held in the shared DataManger.bbsfavour list, in
 * a pull-to-refresh list and reports user actions to the host through actiontListener.onAction,
 * using the third argument to tell them apart: false for back and the empty-hint link, null for
 * refresh and reload, true for an item tap. initView rebuilds the list and the count label from
 * the shared list. toTopicDetail opens the entry at the stored position. onActivityResult then
 * updates, removes or reloads entries by result code, and may post a read request whose success
 * clears that entry's unread count and posts an EventBus message.
 */
package com.galnolia.fragment.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnolia.R;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.view.SmartListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicFragment extends HandledFragment {

	View view;
	@ViewInject(R.id.head_right)
	private Button btnright;
	@ViewInject(R.id.head_title)
	private TextView textVTile;
	@ViewInject(R.id.head_back)
	private ImageButton btnBcak;
	@ViewInject(R.id.regionList)
	private SmartListView listVshouCan;
	@ViewInject(R.id.scrollview)
	PullToRefreshScrollView scroll;
	public CommonAdapter<BBSEntity> BBSadapter;
	@ViewInject(R.id.patient_report_num)
	private TextView textNum;
	@ViewInject(R.id.list_empty_toast)
	private TextView textempty;
	public int position;
	int num;
	int result;
	/**
	 * Set by the first back press, so only that press is consumed and every later one returns
	 * false.
	 */
	boolean hadIntercept;

	@Override
	public boolean onBackPressed() {
		if (hadIntercept) {
			return false;
		}
		hadIntercept = true;
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers this fragment with the back-press handler before the view exists, so back
		// presses reach onBackPressed.
		mBackHandledInterface.setSelectedFragment(this, 3);
		view = inflater.inflate(R.layout.layout_list, null);
		ViewUtils.inject(this, view);
		btnright.setVisibility(View.GONE);
		textVTile.setText(R.string.work_groups_menu_4);
		btnBcak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actiontListener.onAction(MyTopicFragment.this, 3, false);
			}
		});
		// Only a pull from the top of the scroll view starts a refresh; the refresh itself is left
		// to the host.
		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				actiontListener.onAction(MyTopicFragment.this, 3, null);

			}
		});
		return view;
	}

	public void cancelReFresh() {
		scroll.onRefreshComplete();
	}

	public void initView() {
		// Stops any running pull-to-refresh animation, since initView is the point where fresh
		// data is shown.
		cancelReFresh();
		textNum.setVisibility(View.VISIBLE);
		// A null list counts as zero, so with three favourites the label reads the prefix string
		// followed by "3个".
		textNum.setText(getString(R.string.work_groups_my_shou_num)
				+ (DataManger.bbsfavour == null ? 0 : DataManger.bbsfavour.size()) + "个");
		if (DataManger.bbsfavour == null || DataManger.bbsfavour.isEmpty() || !(DataManger.bbsfavour.size() > 0)) {

			// An adapter from an earlier non-empty call still points at the shared list, so it is
			// emptied and redrawn to drop stale rows.
			if (BBSadapter != null) {
				DataManger.bbsfavour.clear();
				BBSadapter.notifyDataSetChanged();
			}
			View.OnClickListener Click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actiontListener.onAction(MyTopicFragment.this, 3, false);
				}
			};
			textempty.setVisibility(View.VISIBLE);
			textNum.setText(getString(R.string.work_groups_my_shou_num)
					+ (DataManger.bbsfavour == null ? 0 : DataManger.bbsfavour.size()) + "个");
			// The first four characters of the empty-list text become a tappable span that does
			// the same as the back button.
			textempty.setText(MyUtils.getClickableSpan(Click, getString(R.string.work_groups_favour_null), 0, 4));
			// Without LinkMovementMethod the span would draw but ignore taps.
			textempty.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			textempty.setVisibility(View.GONE);
			// A new adapter is built on each non-empty call and bound to the shared list itself,
			// so later removals show after notifyDataSetChanged.
			BBSadapter = new CommonAdapter<BBSEntity>(getActivity(), DataManger.bbsfavour,
					R.layout.layout_list_item11_discuss) {
				@Override
				public void convert(ViewHolder helper, BBSEntity item) {
					((LinearLayout) helper.getView(R.id.discuss_sign)).removeAllViews();
					// The badge row is emptied just above because rows are recycled; a topic that
					// is both sticky and elite gets two icons.
					if (item.getIstop() != null && item.getIstop() == 1) {
						ImageView addPic = MyTopicFragment.this.addPic(R.drawable.group_sticky_posts, 15);
						((LinearLayout) helper.getView(R.id.discuss_sign)).addView(addPic);
					}
					if (item.getIselite() != null && item.getIselite() == 1) {
						ImageView addPic = MyTopicFragment.this.addPic(R.drawable.group_add_to_digest, 15);
						((LinearLayout) helper.getView(R.id.discuss_sign)).addView(addPic);
					}

					helper.setText(R.id.discuss_theme, item.getTitle());
					helper.setText(R.id.discuss_doc_name, item.getRealname());
					helper.setText(R.id.discuss_time, item.getAddtime());
					helper.setText(R.id.discuss_num, "" + item.getReply());
					helper.setImageByUrl(R.id.discuss_doc_head, OSSService.getInstance().getImageUrl(item.getHeadurl()));
					// The unread badge shows only for a positive count; zero or below hides it.
					if (item.getNum() > 0) {
						helper.getView(R.id.group_msg_num).setVisibility(View.VISIBLE);
						helper.setText(R.id.group_msg_num, "" + item.getNum());
					} else {
						helper.getView(R.id.group_msg_num).setVisibility(View.GONE);
					}
				}

			};
			listVshouCan.setAdapter(BBSadapter);
			listVshouCan.setFocusable(false);
			scroll.smoothToTop();
			listVshouCan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Saved so toTopicDetail and onActivityResult can find the tapped entry in
					// DataManger.bbsfavour.
					MyTopicFragment.this.position = position;
					actiontListener.onAction(MyTopicFragment.this, 3, true);

				}
			});
		}

	}

	/**
	 * Builds a square badge of dp converted to pixels by dip2px, with 3 raw pixels of margin on
	 * the left and right.
	 */
	private ImageView addPic(int resid, float dp) {
		ImageView pic = new ImageView(getActivity());
		int px = SmartFragmentActivity.dip2px(getActivity(), dp);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
		params.setMargins(3, 0, 3, 0);
		pic.setLayoutParams(params);
		pic.setImageResource(resid);
		return pic;
	}

	/**
	 * Request code 100 ties this launch to the case handled in onActivityResult; isadmin is passed
	 * through unchanged.
	 */
	public void toTopicDetail(int isadmin) {
		Intent intent = new Intent(getActivity(), GroupChatActivity.class);
		intent.putExtra("bbs", DataManger.bbsfavour.get(position));
		intent.putExtra("typeInfo", 0);
		intent.putExtra("isfavour", 1);
		intent.putExtra("isadmin", isadmin);
		startActivityForResult(intent, 100);
		MyUtils.inActicity(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Read before any result is applied, so it reflects the unread count from before the
			// detail screen closed.
			num = DataManger.bbsfavour.get(position).getNum();
			// For any result except 201, an entry with unread messages gets a read request for
			// this bbsid and userid.
			if (resultCode != 201) {
				if (num > 0) {
					Constant.map.clear();
					Constant.map.put("bbsid", DataManger.bbsfavour.get(position).getBbsid());
					Constant.map.put("userid", userid);
					netWorkPost("https://api.topics.example/client_b/v1.0/bbs/read?token=API_TOKEN_PLACEHOLDER",
							Constant.getPatamterMap());
				}
			}
			// 203 carries an edited title, which is written straight into the visible row's view
			// rather than into the entity.
			if (resultCode == 203) {
				String title = data.getStringExtra("title");
				((TextView) listVshouCan.getChildAt(position).findViewById(R.id.discuss_theme)).setText(title);
			}
			if (resultCode == 200) {
				actiontListener.onAction(MyTopicFragment.this, 3, null);
			}
			// 202 removes the entry. result is set first because a read request for it may already
			// be pending, and its success handler checks result so it won't clear the count of the
			// item that shifts into this position.
			if (resultCode == 202) {
				result = 202;
				DataManger.bbsfavour.remove(position);
				BBSadapter.notifyDataSetChanged();
				// With the last favourite removed, the same clickable empty hint as in initView is
				// shown.
				if (DataManger.bbsfavour.size() == 0) {

					View.OnClickListener Click = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actiontListener.onAction(MyTopicFragment.this, 3, false);
						}
					};
					textempty.setVisibility(View.VISIBLE);
					textempty.setText(
							MyUtils.getClickableSpan(Click, getString(R.string.work_groups_favour_null), 0, 4));
					textempty.setMovementMethod(LinkMovementMethod.getInstance());
				}
				textNum.setText(getString(R.string.work_groups_my_shou_num)
						+ (DataManger.bbsfavour == null ? 0 : DataManger.bbsfavour.size()) + "个");

			}
			// 201 asks the host to reload and, if the entry had unread messages, posts action -10
			// on the EventBus.
			if (resultCode == 201) {
				actiontListener.onAction(MyTopicFragment.this, 3, null);
				if (DataManger.bbsfavour.get(position).getNum() > 0) {
					MessageEntity msg = new MessageEntity();
					msg.setAction(-10);
					EventBus.getDefault().post(msg);
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * On a reply that passes verifJson, action -10 is posted and, unless an entry was removed, the
	 * entry's unread count is set to 0 and its badge hidden. Other replies show their errmsg, and
	 * a reply that isn't JSON is only printed.
	 */
	private void netWorkPost(String url, RequestParams params) {
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				if (JsonType.verifJson(json)) {
					MessageEntity msg = new MessageEntity();
					msg.setAction(-10);
					EventBus.getDefault().post(msg);
					if (result != 202) {
						DataManger.bbsfavour.get(position).setNum(0);
						listVshouCan.getChildAt(position).findViewById(R.id.group_msg_num).setVisibility(View.INVISIBLE);
					}
				} else {
					try {
						Toast.makeText(getActivity(), new JSONObject(json).getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Transport failures show a generic network message and leave the unread count as
				// it was.
				Toast.makeText(getActivity(), getString(R.string.network), Toast.LENGTH_SHORT).show();

			}
		});

	}
}
