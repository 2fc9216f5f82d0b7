/*
 * Shows one group join request or invitation message and lets the user accept or ignore it.
 * onCreateView inflates and injects the layout, registers the fragment with the back handler and
 * hides the details block. The host must then assign newsinfo and call initGroups, which fills the
 * applicant, group and optional inviter rows, chooses between the buttons and the result text from
 * the status, and only then attaches the click listeners. Accept and ignore write the request
 * parameters into the shared Constant.map and hand off to actiontListener, and reslutView later
 * reads the same map's "status" to show the outcome.
 */
package com.galnolia.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.GroupMessageEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

public class GroupNewsVerifyFragment extends HandledFragment implements View.OnClickListener {

	View view;
	/**
	 * Must be assigned before initGroups, since initView and initbtn read it directly.
	 */
	public GroupMessageEntity newsinfo;
	@ViewInject(R.id.head_back)
	private ImageButton btnBack;
	@ViewInject(R.id.head_right)
	private Button btnright;

	@ViewInject(R.id.list_item_4)
	private RelativeLayout apply_detail;// 申请人信息
	@ViewInject(R.id.my_list_item_left_hint)
	private CircleImg apply_head;// 申请人头像
	@ViewInject(R.id.my_list_item)
	private TextView apply_name;// 申请人姓名
	@ViewInject(R.id.my_item_text)
	private TextView apply_hospital;// 申请人医院科室

	@ViewInject(R.id.pal_add_ask)
	private LinearLayout pal_add_ask;// 同意按钮 view
	@ViewInject(R.id.group_add_yes)
	private Button btnyes;// 同意按钮
	@ViewInject(R.id.group_add_no)
	private Button btnno;// 忽略按钮

	@ViewInject(R.id.invit_result)
	private TextView result;
	@ViewInject(R.id.head_title)
	private TextView titleText;
	@ViewInject(R.id.group_details_view)
	LinearLayout group_details_view;
	@ViewInject(R.id.groups_member_layout)
	private LinearLayout groups_details;// 群信息
	@ViewInject(R.id.group_head)
	private CircleImg group_head;// 群头像
	@ViewInject(R.id.group_name)
	private TextView group_name;// 群名称
	@ViewInject(R.id.group_invit)
	private TextView group_apply;// 邀请加入
	@ViewInject(R.id.group_master)
	private TextView group_master;// 群主
	@ViewInject(R.id.invit_time)
	private TextView invit_time;// 邀请时间
	@ViewInject(R.id.group_member)
	private TextView group_member;// 成员
	@ViewInject(R.id.group_topic)
	private TextView group_topic;// 话题
	@ViewInject(R.id.group_next)
	private ImageView group_next;

	@ViewInject(R.id.invite_people)
	private LinearLayout invite_people;
	@ViewInject(R.id.group_invite_head)
	private CircleImg inviteHead;// 邀请人头像
	@ViewInject(R.id.group_invite_name)
	private TextView inviteName;// 邀请人姓名
	@ViewInject(R.id.group_invite_hospital)
	private TextView inviteHospital;// 医院科室

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 把自己设为选中的Fragment
		mBackHandledInterface.setSelectedFragment(this, 4);

		view = inflater.inflate(R.layout.layout_work_group_invit, null);
		ViewUtils.inject(this, view);
		btnright.setVisibility(View.GONE);
		titleText.setText(R.string.work_group_verif_hint);
		btnBack.setOnClickListener(this);

		// INVISIBLE keeps the block's space in the layout, and initView switches it to VISIBLE
		// once the message is filled in.
		group_details_view.setVisibility(View.INVISIBLE);

		return view;
	}

	/**
	 * Buttons and rows get listeners only here, so they do nothing until initGroups has run.
	 */
	private void initClick() {
		btnyes.setOnClickListener(this);
		btnno.setOnClickListener(this);
		apply_detail.setOnClickListener(this);
		groups_details.setOnClickListener(this);
		invite_people.setOnClickListener(this);
	}

	public void initGroups() {
		initView();
		initbtn();
		initClick();
	}

	private void initView() {
		group_details_view.setVisibility(View.VISIBLE);

		invit_time.setText(newsinfo.getAddtime());
		// Action 1 selects the invit1 wording and the verification title, and any other action
		// value selects the invitation wording and title.
		group_apply.setText(newsinfo.getAction() == 1 ? getString(R.string.work_team_to_invit1)
				: getString(R.string.work_team_to_invit));
		titleText.setText(newsinfo.getAction() == 1 ? getString(R.string.work_group_verif_hint)
				: getString(R.string.work_group_invit_hint));

		// 加载头像
		ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(newsinfo.getHeadurl()), apply_head,
				MyUtils.getOptions());
		// Job, hospital and dept go through obj2String, while the real name is concatenated
		// directly, with two tabs between the parts.
		apply_name.setText(newsinfo.getRealname() + "\t\t" + MyUtils.obj2String(newsinfo.getJob()));
		apply_hospital.setText(MyUtils.obj2String(newsinfo.getHospital()) + "\t\t"
				+ MyUtils.obj2String(newsinfo.getDept()));

		ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(newsinfo.getTeamhead()), group_head,
				MyUtils.getOptions());
		group_name.setText(newsinfo.getTeam());
		group_master.setText("群主:\t" + newsinfo.getTeamowner() + "\t\t" + MyUtils.obj2String(newsinfo.getOwnerjob()));
		group_member.setText(newsinfo.getMember() + "");
		group_topic.setText(newsinfo.getTopic() + "");
		group_next.setVisibility(View.VISIBLE);
		// The inviter row stays hidden unless the message carries a recommending user id.
		if (newsinfo == null || newsinfo.getRecuserid() == null) {
			return;
		}
		invite_people.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(newsinfo.getRechead()), inviteHead,
				MyUtils.getOptions());
		inviteName.setText(newsinfo.getRecname() + "\t\t" + MyUtils.obj2String(newsinfo.getRecjob()));
		inviteHospital.setText(
				MyUtils.obj2String(newsinfo.getRechospital()) + "\t\t" + MyUtils.obj2String(newsinfo.getRecdept()));

	}

	private void initbtn() {
		// Status 0 shows the accept and ignore buttons and hides the result text. Any other status
		// is used as an index into DataManger.state, so status 2 shows state[2].
		if (newsinfo.getStatus() == 0) {
			result.setVisibility(View.GONE);
			pal_add_ask.setVisibility(View.VISIBLE);
		} else {
			result.setVisibility(View.VISIBLE);
			pal_add_ask.setVisibility(View.GONE);
			result.setText(DataManger.state[newsinfo.getStatus()]);
		}
	}

	/**
	 * 对应请求结果的回调
	 * 
	 */
	public void reslutView() {
		// Reads the "status" that onClick stored before the request. "accept" shows the agreed
		// text when action is 1 and the other accept string otherwise, and any other value is
		// shown as ignored.
		if (Constant.map.get("status").equals("accept")) {
			pal_add_ask.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			if (newsinfo.getAction() == 1) {
				result.setText(R.string.pal_add_agreed);
			} else {
				result.setText(R.string.work_menu_subscribe_newmake_authstr_no);
			}

			Toast.makeText(getActivity(), "已同意本消息", Toast.LENGTH_SHORT).show();
		} else {
			pal_add_ask.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			result.setText(R.string.work_menu_subscribe_newmake_refuse);
			Toast.makeText(getActivity(), "已忽略本消息", Toast.LENGTH_SHORT).show();
		}

	}

	boolean hadIntercept;

	@Override
	public boolean onBackPressed() {
		// The first back press is consumed by returning true and setting the flag, and every later
		// press returns false so the host handles it.
		if (hadIntercept) {
			return false;
		} else {
			hadIntercept = true;
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Back passes this fragment with false, the row clicks pass a tag string with true,
			// and the two decisions pass this fragment with null, so the listener tells them apart
			// by its arguments.
			actiontListener.onAction(this, 4, false);
			break;
		case R.id.groups_member_layout:
			actiontListener.onAction("group", 4, true);
			break;
		case R.id.list_item_4:
			actiontListener.onAction("doctor", 4, true);
			break;
		case R.id.group_add_no:// 忽略
			// Clearing first keeps keys from an earlier request out of this one; userid is
			// inherited from the base fragment.
			Constant.map.clear();
			Constant.map.put("teamid", newsinfo.getTeamid());
			Constant.map.put("userid", userid);
			Constant.map.put("applyid", newsinfo.getAppid());
			Constant.map.put("status", "refuse");
			actiontListener.onAction(this, 4, null);
			break;
		case R.id.group_add_yes:// 同意
			Constant.map.clear();
			Constant.map.put("teamid", newsinfo.getTeamid());
			Constant.map.put("userid", userid);
			Constant.map.put("applyid", newsinfo.getAppid());
			Constant.map.put("status", "accept");
			actiontListener.onAction(this, 4, null);
			break;
		case R.id.invite_people:
			actiontListener.onAction("invite", 4, true);
			break;
		default:
			break;
		}
	}

}
