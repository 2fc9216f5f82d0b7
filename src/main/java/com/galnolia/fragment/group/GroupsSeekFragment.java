/*
 * Lists recommended work groups and opens group topic or search screens from that list.
 * onCreateView inflates the layout, adds a caption header to the list and calls initView, which
 * registers the fragment with the back handler and wires back, search and load-more to
 * actiontListener. The host fills DataManger.bbsTagstuijian, then calls initDataList to build the
 * adapter or show the empty text, and calls updataList after the shared list changes. The search
 * button slides the activity's view up and opens SeekActivty when the slide ends, and
 * onActivityResult slides it back when result code 100 returns.
 */
package com.galnolia.fragment.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.activity.SeekActivty;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.adapter.GroupAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class GroupsSeekFragment extends HandledFragment implements View.OnClickListener {

	View view;
	@ViewInject(R.id.head_back)
	private ImageButton btnBack;
	@ViewInject(R.id.head_right)
	private Button btnright;
	@ViewInject(R.id.patient_ku_search)
	Button seekText;// 搜索框
	@ViewInject(R.id.group_hot_list)
	public PullListView groupsListView;
	@ViewInject(R.id.head_title)
	TextView titleText;
	@ViewInject(R.id.list_empty_toast)
	TextView nogroups;

	public List<WorkGroupsEntity> groups;
	public GroupAdapter adapter;

	public int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_work_groups_search, null);
		ViewUtils.inject(this, view);
		// 在groupsListView 上添加显示文字
		TextView header = new TextView(getActivity());
		header.setText("您可能感兴趣的群");
		header.setTextSize(14);
		header.setPadding(25, 20, 0, 20);
		// Passing false makes the caption unselectable, but as a header it still takes a list
		// position, which shifts item click positions.
		groupsListView.addHeaderView(header, null, false);

		nogroups.setVisibility(View.GONE);

		initView();

		return view;
	}

	boolean hadIntercept;

	@Override
	public boolean onBackPressed() {
		if (hadIntercept) {
			return false;
		} else {
			hadIntercept = true;
			return true;
		}
	}

	private void initView() {

		// 把自己设为选中的Fragment
		mBackHandledInterface.setSelectedFragment(this, 1);

		btnright.setVisibility(View.GONE);
		titleText.setText(R.string.work_groups_menu_1);
		btnBack.setOnClickListener(this);
		seekText.setOnClickListener(this);

		groupsListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				// Load-more is forwarded with the same tag as the back button but with a null
				// flag.
				actiontListener.onAction("sssss", 1, null);
			}
		});

	}

	public void initDataList() {
		// A null or empty list shows the no-groups text and attaches no adapter.
		if (DataManger.bbsTagstuijian != null && DataManger.bbsTagstuijian.size() > 0) {
			nogroups.setVisibility(View.GONE);
			adapter = new GroupAdapter(getActivity(), DataManger.bbsTagstuijian);
			groupsListView.setAdapter(adapter);
			groupsListView.setFocusable(false);
			groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), GroupTopicActivity.class);
					// The click position counts header rows; two is subtracted before indexing, so
					// position 2 opens the first group.
					intent.putExtra("teaid", DataManger.bbsTagstuijian.get(position - 2).getTeaid());
					intent.putExtra("isSeek", 1);
					startActivity(intent);
					MyUtils.inActicity(getActivity());
				}
			});
		} else {
			nogroups.setVisibility(View.VISIBLE);
			nogroups.setText(getString(R.string.work_group_noone));
		}
	}

	/**
	 * 数据更新
	 */
	public void updataList() {
		// The adapter is created only by initDataList when the list is non-empty, so this must
		// follow such a call.
		adapter.notifyDataSetChanged();
	}

	public void showSeekactivty(View root, final View onclick, final Integer backInteger, final String text) {
		// Moves the view up by MyUtils.seekheight over 500 ms, and fillAfter keeps it there until
		// the reverse slide.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -MyUtils.seekheight);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SeekActivty.class);
				intent.putExtra("backInteger", backInteger);
				// Request code 100; SeekActivty receives backInteger, which onClick passes as 4.
				startActivityForResult(intent, 100);
				getActivity().overridePendingTransition(R.anim.animationa, R.anim.animationb);
			}
		});
		root.startAnimation(animation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode为当前fragment请求时传递过去的值
		switch (resultCode) {
		// The switch is on resultCode, not requestCode: a result of 100 attaches the reverse slide
		// from -seekheight back to 0 to the activity's view.
		case 100:
			TranslateAnimation animation = new TranslateAnimation(0, 0, -MyUtils.seekheight, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			((WorkGroupMainActivity) getActivity()).view.setAnimation(animation);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_ku_search:
			// The onclick and text arguments are not used by showSeekactivty; only backInteger 4 is
			// passed on as "backInteger".
			showSeekactivty(((WorkGroupMainActivity) getActivity()).view, v, 4, null);
			break;
		case R.id.head_back:
			// Same tag as load-more, but with false as the flag.
			actiontListener.onAction("sssss", 1, false);
			break;
		default:
			break;
		}
	}
}
