/*
 * Shows a work group's profile page: avatar, name, owner, counts, a brief, a member grid, and
 * join, exit or manage buttons chosen by the user's role. The data is not loaded here. The host
 * sets entity and then calls onSuccess, which shows the content and runs initData, or calls
 * onFailure, which shows the retry view. Tapping retry calls updateList, which asks
 * GroupTopicActivity to load again. User actions go back to the host through actiontListener,
 * always with 2 as the second argument. The edit screen (request 100) and the member screen
 * (request 101) answer through onActivityResult. Before a join or exit confirmation reaches the
 * listener, saveData writes the request parameters into the shared Constant.map.
 */
package com.galnolia.fragment.group;

import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.group.CreateGroupActivity;
import com.galnolia.activity.group.GroupMemberActivity;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.load.LoadingAndRetryManager;
import com.galnolia.utils.load.OnLoadingAndRetryListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartGridView;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;

public class GroupDataFragement extends HandledFragment implements View.OnClickListener {
	@ViewInject(R.id.head_back)
	ImageButton btnback;
	@ViewInject(R.id.head_right)
	Button btnrgiht;
	@ViewInject(R.id.head_title)
	TextView titleText;
	// 组员列表
	@ViewInject(R.id.group_members)
	SmartGridView gridview;
	CommonAdapter<Doctor> adapter;
	// 群基本信息组件
	@ViewInject(R.id.group_head)
	CircleImg headIamge;
	@ViewInject(R.id.group_name)
	TextView groupname;
	@ViewInject(R.id.group_master)
	TextView groupMaster;
	@ViewInject(R.id.group_member)
	TextView memberNum;
	@ViewInject(R.id.group_topic)
	TextView topicNum;
	@ViewInject(R.id.work_group_data_brief)
	TextView groupbrief;
	// 组成员信息显示
	@ViewInject(R.id.group_member_num)
	TextView textMemberNUm;
	@ViewInject(R.id.tomember)
	ImageView tomember;
	@ViewInject(R.id.group_membe_manager)
	RelativeLayout membe_manager;
	@ViewInject(R.id.group_member_detail)
	LinearLayout group_member_detail;
	// 退出或者加入群
	@ViewInject(R.id.group_exit)
	Button btnexit;
	@ViewInject(R.id.group_join)
	Button btnjoin;
	@ViewInject(R.id.group_join_asked)
	Button joinAsk;
	@ViewInject(R.id.group_join_only)
	Button joinOnly;
	View view;
	List<Doctor> doctors;
	public String groupName;
	/**
	 * Set by the host before onSuccess; while it is null, initData only dismisses the HUD.
	 */
	public WorkGroupsEntity entity;
	LoadingAndRetryManager mLoadingAndRetryManager;
	/**
	 * While true, confirming the dialog neither fills the map nor notifies the listener.
	 */
	public boolean asking;

	@Override
	public boolean onBackPressed() {
		 // The first back press is consumed and sets the flag; every later press returns false.
		 // For example, the first press returns true and the second returns false.
		 if (hadIntercept) {
	            return false;
	        } else {
	        	hadIntercept = true;
	            return true;
	        }
	}
	
	boolean hadIntercept;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers this fragment with the host's back-handling interface before the view is
		// built.
		mBackHandledInterface.setSelectedFragment(this,2);
		view = inflater.inflate(R.layout.layout_work_group_data, null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		titleText.setText(R.string.work_group_dat_hint);
		// Uses only the first two characters of the admin string as the button label, so that
		// string needs at least two characters.
		btnrgiht.setText(getString(R.string.work_dept_member_text_admin).substring(0, 2));
		// Hidden until initJoinBtn shows it for roles 1 and 2.
		btnrgiht.setVisibility(View.GONE);
		btnback.setOnClickListener(this);
		btnrgiht.setOnClickListener(this);
		btnjoin.setOnClickListener(this);
		btnexit.setOnClickListener(this);
		joinAsk.setOnClickListener(this);
		joinOnly.setOnClickListener(this);
		tomember.setOnClickListener(this);
		membe_manager.setOnClickListener(this);
		group_member_detail.setOnClickListener(this);
	}

	public void initData() {
		// The HUD is dismissed even when entity is null.
		SimpleHUD.dismiss();
		if (entity != null) {
			groupName = entity.getName();
			initJoinBtn();
			initGroupInfo();
			initGroupMember();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Wraps rootView in the loading/retry manager and starts in the loading state; onSuccess
		// and onFailure switch it to content or retry.
		mLoadingAndRetryManager = LoadingAndRetryManager.generate(
				view.findViewById(R.id.rootView),
				new OnLoadingAndRetryListener() {

					@Override
					public void setRetryEvent(View retryView) {
						GroupDataFragement.this.setRetryEvent(retryView);

					}
				});
		mLoadingAndRetryManager.showLoading();
	}

	protected void setRetryEvent(View retryView) {
		retryView.findViewById(R.id.page_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateList();
					}
				});
	}

	public void updateList() {
		// Needs the host activity to be a GroupTopicActivity.
		mLoadingAndRetryManager.showLoading();
		((GroupTopicActivity) getActivity()).initGroupView();
	}

	public void onFailure() {
		mLoadingAndRetryManager.showRetry();
	}

	public void onSuccess() {
		mLoadingAndRetryManager.showContent();
		initData();

	}

	private void initJoinBtn() {
		// Maps isadmin to buttons: -2 shows join when isallow is 0 and joinOnly otherwise; -1
		// shows joinAsk; 0 shows exit; 1 shows manage and exit; 2 shows manage only. Any other
		// value shows nothing. The method only makes views visible and never hides them, so a
		// later call adds to what an earlier call showed.
		switch (entity.getIsadmin()) {
		case -2:
			if (entity.getIsallow() == 0)
				btnjoin.setVisibility(View.VISIBLE);
			else
				joinOnly.setVisibility(View.VISIBLE);
			break;
		case -1:
			joinAsk.setVisibility(View.VISIBLE);
			break;
		case 0:
			btnexit.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnrgiht.setVisibility(View.VISIBLE);
			btnexit.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnrgiht.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 初始化数据
	public void initGroupInfo() {
		ImageLoader.getInstance().displayImage(
				OSSService.getInstance().getImageUrl(entity.getHeadurl()), headIamge,
				MyUtils.getOptions());
		groupname.setText(entity.getName() + "");
		groupMaster.setText(getString(R.string.work_group_master)
				+ MyUtils.obj2String(entity.getRealname()) + "\t\t"
				+ MyUtils.obj2String(entity.getJob()));
		// Appending "" passes a String; a bare int given to setText would be read as a resource
		// id.
		memberNum.setText(entity.getMember() + "");
		topicNum.setText(entity.getTopic() + "");
		groupbrief.setText(entity.getBrief());
		textMemberNUm.setText(entity.getMember() + "人");
	}

	// 初始化成员
	public void initGroupMember() {
		// Members with isadmin 0 and isallow 0, and every isadmin above 0, get an empty Doctor
		// appended as a last "invite" cell. For example, 3 members become 4 cells, and cell 3 is
		// the invite cell.
		doctors = entity.getMemberList();
		if ((entity.getIsadmin() == 0 && entity.getIsallow() == 0)
				|| (entity.getIsadmin() > 0))
			doctors.add(new Doctor());
		adapter = new CommonAdapter<Doctor>(getActivity(), doctors,
				R.layout.layout_image_item_xiao) {

			@Override
			public void convert(ViewHolder helper, Doctor item) {
				if ((entity.getIsadmin() == 0 && entity.getIsallow() == 0)
						|| (entity.getIsadmin() > 0)) {
					// The invite cell is recognised only by being the last position, so this test
					// must match the condition that appended it.
					if (helper.getPosition() == doctors.size() - 1) {
						helper.setImageResource(R.id.case_image,
								R.drawable.group_invite);
					} else
						helper.setImageByUrl(R.id.case_image, OSSService.getInstance().getImageUrl(
								item.getHeadurl()));
				} else {
					helper.setImageByUrl(R.id.case_image, OSSService.getInstance().getImageUrl(
							item.getHeadurl()));
				}
			}
		};
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the same role test, tapping the last cell asks the host to add members;
				// every other cell opens that doctor's profile.
				if (((entity.getIsadmin() == 0 && entity.getIsallow() == 0) || (entity
						.getIsadmin() > 0))
						&& doctors.size() - 1 == position) {
					actiontListener.onAction("add",2,true);
				} else {
					Intent intent = new Intent(getActivity(),
							DoctorInfoActivity.class);
					intent.putExtra("userid", doctors.get(position).getUserid());
					startActivity(intent);
					MyUtils.inActicity(getActivity());
				}

			}
		});
	}

	// 提示对话框
	private void showDialog(String content) {
		MyAlertDialog dialog = new MyAlertDialog(getActivity(),
				R.style.mystyle, content);
		dialog.show();
		dialog.setListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only which == 1 runs saveData and notifies the listener; every choice dismisses
				// the dialog.
				if (which == 1) {
					if (!asking) {
						// saveData fills Constant.map before the listener is called with code 0.
						saveData();
						actiontListener.onAction(0,2,null);
					}
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result of the edit screen: a resultCode of 200 replaces entity and redraws the buttons
		// and the info, but not the member grid.
		case 100:
			if (resultCode == 200) {
				entity = (WorkGroupsEntity) data.getSerializableExtra("entity");
				initJoinBtn();
				initGroupInfo();
			}
			break;
		case 101:
			// Result of the member screen; a missing extra reads as -1, and only 1 notifies the
			// listener with code 1.
			int ischange = data.getIntExtra("ischange", -1);
			if (ischange == 1) {
				actiontListener.onAction(1,2,null);
			}
			break;

		default:
			break;
		}

	}

	public String saveData() {
		// The map is shared, so it is cleared first; this stops keys such as applyid or status,
		// which GroupNewsFragment puts in it, from mixing into this request.
		Constant.map.clear();
		Constant.map.put("teamid", entity.getTeaid());
		Constant.map.put("userid", userid);
		String url = "";
		// A negative isadmin (-2 or -1) picks the join URL, and 0 or above picks exit. For
		// example, -1 gives join.
		if (entity.getIsadmin() < 0)
			url = "https://api.medgroup.example/client_b/v1.0/team/join?token=YOUR_API_TOKEN";
		else
			url = "https://api.medgroup.example/client_b/v1.0/team/exit?token=YOUR_API_TOKEN";
		return url;
	}

	/**
	 * Hides the join button and shows joinAsk with the "asked" text.
	 */
	public void resultshenqing() {
		btnjoin.setVisibility(View.GONE);
		joinAsk.setText(getString(R.string.work_group_asked_result));
		joinAsk.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			actiontListener.onAction(this,2,false);
			break;
		case R.id.head_right:
			
			// Request code 100 matches the case in onActivityResult that reloads entity.
			Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
			intent.putExtra("entity", entity);
			startActivityForResult(intent, 100);
			MyUtils.inActicity(getActivity());
			break;
		// These four views all open the member list with request code 101.
		case R.id.group_membe_manager:
		case R.id.group_member_detail:
		case R.id.group_members:
		case R.id.tomember:
			Intent membersIntent = new Intent(getActivity(),
					GroupMemberActivity.class);
			membersIntent.putExtra("entity", entity);
			startActivityForResult(membersIntent, 101);
			MyUtils.inActicity(getActivity());
			break;
		case R.id.group_exit:
			// Both dialogs lead to saveData, which picks join or exit from isadmin, not from which
			// button was pressed.
			showDialog(getString(R.string.work_group_exit_alert));
			break;
		case R.id.group_join:
			showDialog(getString(R.string.work_group_join_alert));
			break;
		default:
			break;
		}
	}
}
