/*
 * Lets the user create a new work group or edit one passed in as the "entity" extra, using a form
 * with a name, a brief and a two-way choice stored as isallow (0 for the ck_pub option, 1 for the
 * ck_pre option). onCreate must build the form and inject its views before initClick registers
 * this activity as the listener for them. Pressing finish validates the form, copies it into
 * group, and posts it as JSON. On a verified response the creator's data from DataManger.doctor is
 * filled in and a MessageEntity with action -10 is posted on the EventBus. Edit mode then returns
 * the updated entity with result 200, while create mode swaps to a success screen whose buttons
 * use the same onClick.
 */
package com.galnolia.activity.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setBackground, used on the option rows, needs API 16, so the lint API-level warning is
 * suppressed for the class.
 */
@SuppressLint("NewApi")
public class CreateGroupActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.head_back)
	private ImageButton backbtn;
	@ViewInject(R.id.head_right)
	private Button rightBtn;

	@ViewInject(R.id.head_title)
	private TextView headTitle;
	@ViewInject(R.id.work_group_brief)
	private EditText groupBrief;
	@ViewInject(R.id.work_group_edit_name)
	private EditText groupName;
	@ViewInject(R.id.group_manager_re_pre)
	private RelativeLayout group_manager_re_pre;

	@ViewInject(R.id.group_manager_re_pub)
	private RelativeLayout group_manager_re_pub;

	@ViewInject(R.id.group_manager_ck_pub)
	private CheckBox ck_pub;

	@ViewInject(R.id.group_manager_ck_pre)
	private CheckBox ck_pre;

	/**
	 * group is the working copy that gets filled in and sent; groupold is the entity from the
	 * intent, and it is null in create mode.
	 */
	private WorkGroupsEntity group;
	private WorkGroupsEntity groupold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		MyUtils.setStatusBarHeight(CreateGroupActivity.this);
		showCreatGroup();
		initClick();

	}

	private void showCreatGroup() {
		setContentView(R.layout.layout_work_group_creat_new);
		ViewUtils.inject(this);
		MyUtils.initTitle(CreateGroupActivity.this, R.string.work_group_create,
				true);
		rightBtn.setText(R.string.finish);
		group = new WorkGroupsEntity();
		// getSerializableExtra returns null when no "entity" extra was passed, and that null
		// selects create mode.
		groupold = (WorkGroupsEntity) getIntent().getSerializableExtra("entity");
		if(groupold!=null){
			headTitle.setText(getString(R.string.change_group_data));
			// Only isallow, name and brief are copied here; teaid is taken from groupold later, in
			// createGroup.
			group.setIsallow(groupold.getIsallow());
			group.setName(groupold.getName());
			group.setBrief(groupold.getBrief());
			initChangeView();
		}else{
			// Create mode starts with the ck_pub option (isallow 0) highlighted and checked, as
			// clearBack(0) would do.
			group_manager_re_pub
			.setBackground(getResources().getDrawable(R.drawable.creat_group_circle_p));
			ck_pub.setTextColor(getResources().getColor(R.color.deep_blue));
			ck_pre.setTextColor(getResources().getColor(R.color.gray_text));
			ck_pub.setChecked(true);

		}
		
	}
	/**
	 * 如果是修改项
	 */
	private void initChangeView(){
		// An isallow value other than 0 or 1 resets both rows to plain and leaves both checkboxes
		// as the layout set them.
		clearBack(group.getIsallow());
		if (group != null && group.getName() != null) {
			groupName.setText(group.getName());
		}
		if (group != null && group.getBrief() != null) {
			groupBrief.setText(group.getBrief());
		}
	}

	private void initClick() {
		backbtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		group_manager_re_pub.setOnClickListener(this);
		group_manager_re_pre.setOnClickListener(this);

		ck_pub.setOnClickListener(this);
		ck_pre.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The success layout's group_detail and group_create_invite buttons also route here,
		// because showCreateOk reuses this listener.
		switch (v.getId()) {

		case R.id.head_back:
			this.back();
			break;
		case R.id.head_right:
			createGroup();
			break;
		// Tapping either the row or its checkbox selects the same option, so the two always stay
		// in step through clearBack.
		case R.id.group_manager_re_pub:
			clearBack(0);
			break;
		case R.id.group_manager_ck_pub:
			clearBack(0);
			break;
		case R.id.group_manager_re_pre:
			clearBack(1);
			break;
		case R.id.group_manager_ck_pre:
			clearBack(1);
			break;
		case R.id.group_detail:// 跳群圈子
			Intent intent = new Intent(this, GroupTopicActivity.class);
			// teaid here is the "teamid" read from the create response in netWorkPost.
			intent.putExtra("teaid", group.getTeaid());
			intent.putExtra("isSeek", 0);
			startActivity(intent);
			this.finish();
			MyUtils.inActicity(this);
			break;
		case R.id.group_create_invite:
			// 跳转拉群功能
			Intent intentFriend = new Intent(
					CreateGroupActivity.this,
					GroupFriendOrDoctorActivity.class);
			// groupName still refers to the EditText from the form layout, so it returns the name
			// that was typed before the success screen replaced the content.
			intentFriend.putExtra("groupName", groupName.getText().toString());
			intentFriend.putExtra("teamid", group.getTeaid());
			intentFriend.putExtra("owername", group.getRealname());
			startActivity(intentFriend);
			this.finish();
			MyUtils.inActicity(this);
			break;
		default:
			break;
		}
	}

	private void createGroup() {
		// Only exactly empty fields are rejected; a name or brief made only of spaces passes this
		// check.
		if(groupName.getText().toString().equals("")||groupBrief.getText().toString().equals("")){
			Toast.makeText(this, "信息不完整", Toast.LENGTH_SHORT).show();
			return;
		}
		// Returns without posting when isEmojicon reports true for either field.
		if (MyUtils.isEmojicon(CreateGroupActivity.this, groupName)
				|| MyUtils.isEmojicon(CreateGroupActivity.this, groupBrief))
			return;
		group.setUserid(this.userid);
		group.setName(groupName.getText().toString());
		group.setBrief(groupBrief.getText().toString());
		// If neither box is checked, isallow keeps whatever value group already holds.
		if (ck_pub.isChecked()) {
			group.setIsallow(0);
		} else if (ck_pre.isChecked()) {
			group.setIsallow(1);
		}
		// Create and edit share the same endpoint and body builder; in the body, only the carried
		// teaid tells an edit from a new group.
		if(groupold!=null){
			group.setTeaid(groupold.getTeaid());
		}
		netWorkPost("https://api.groupsvc.example/client_b/v1.0/team/add?token=YOUR_API_TOKEN",
				Constant.getRequest(Constant.GSON.toJson(group)), 1);

	}

	private void showCreateOk() {
		// This replaces the whole content view, but the @ViewInject fields still point at the old
		// form's views.
		setContentView(R.layout.layout_work_group_creatok);
		MyUtils.initTitle(this, R.string.work_group_create_ok, false);
		// head_back is bound again because the earlier listener was set on the old layout's view.
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.group_create_invite).setOnClickListener(this);
		findViewById(R.id.group_detail).setOnClickListener(this);
		initCreateFinishView();
	}

	private void initCreateFinishView() {
		// Shows the current doctor's avatar. The member count of 1 and topic count of 0 are fixed
		// values that match what onSuccess sets on group.
		ImageLoader.getInstance().displayImage(

		OSSService.getInstance().getImageUrl(
				OSSService.getInstance().getImageUrl(
						DataManger.doctor.getHeadurl())),
				(CircleImg) findViewById(R.id.group_creat_head),
				MyUtils.getOptions());
		((TextView) findViewById(R.id.group_creat_name)).setText(group
				.getName());
		((TextView) findViewById(R.id.group_master)).setText("群主："
				+ group.getRealname() + "\t\t" + group.getJob());
		((TextView) findViewById(R.id.group_member))
				.setText(1 + "");
		((TextView) findViewById(R.id.group_topic)).setText(0 + "");
	}

	/** 单选按钮状态切换 */
	public void clearBack(int type) {
		// Both rows are first reset to the plain style, so that only the chosen option ends up
		// highlighted and checked.
		group_manager_re_pub.setBackground(getResources().getDrawable(
				R.drawable.creat_group_circle));
		ck_pub.setTextColor(getResources().getColor(R.color.black));
		group_manager_re_pre.setBackground(getResources().getDrawable(
				R.drawable.creat_group_circle));
		ck_pre.setTextColor(getResources().getColor(R.color.black));

		if (type == 0) {
			group_manager_re_pub.setBackground(getResources().getDrawable(
					R.drawable.creat_group_circle_p));
			ck_pub.setTextColor(getResources().getColor(R.color.deep_blue));
			ck_pre.setTextColor(getResources().getColor(R.color.gray_text));
			ck_pub.setChecked(true);
			ck_pre.setChecked(false);
		} else if (type == 1) {
			group_manager_re_pre.setBackground(getResources().getDrawable(
					R.drawable.creat_group_circle_p));
			ck_pre.setTextColor(getResources().getColor(R.color.deep_blue));
			ck_pub.setTextColor(getResources().getColor(R.color.gray_text));
			ck_pre.setChecked(true);
			ck_pub.setChecked(false);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 makes a held back key trigger back() only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		}
		return false;
	}

	private void back() {
		hideSoftKeyboard(view);
		finish();
		MyUtils.outActicity(this);
	}

	private void netWorkPost(String url, RequestParams params,
			final Integer requestType) {
		// The loading HUD is dismissed in both the success and the failure callback.
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading_submit),
				true);
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				SimpleHUD.dismiss();
				// If verifJson rejects the response, only the HUD is dismissed and the form stays
				// as it was.
				if (JsonType.verifJson(json)) {
					try {

						// These fields fill in what the success screen shows.
						group.setMember(1);
						group.setTopic(0);
						group.setHeadurl(DataManger.doctor.getHeadurl());
						group.setRealname(DataManger.doctor.getRealname());
						group.setJob(DataManger.doctor.getJob());
						// A response without "teamid" throws a JSONException here, before the
						// EventBus post, so neither the notification nor the screen change
						// happens.
						group.setTeaid(new JSONObject(json).getString("teamid"));
						group.setHeadurl(DataManger.doctor.getHeadurl());
						//通知刷新
						MessageEntity msg = new MessageEntity();
						msg.setAction(-10);
						EventBus.getDefault().post(msg);
						
						// In edit mode the changed fields are copied onto the original entity,
						// which is returned with result code 200.
						if(groupold!=null){
							groupold.setName(group.getName());
							groupold.setBrief(group.getBrief());
							groupold.setIsallow(group.getIsallow());
							
							Intent intent = new Intent();
							intent.putExtra("entity", groupold);
							setResult(200, intent);
							finish();
							MyUtils.outActicity(CreateGroupActivity.this);
						}else{
							showCreateOk();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SimpleHUD.dismiss();
				showToast(R.string.network);
			}
		});
	}

}
