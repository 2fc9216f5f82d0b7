/*
 * Shows a doctor's summary card relative to the current user and offers friend actions. onCreate
 * takes the viewed doctor's id into friendid and, when userid is non-null, chains two GETs. The
 * doctor-info request (type 0) fires the friendship check (type 1), which stores the friend flag
 * and the note and group fields and then calls initView. initView fills the card, and initButton
 * picks which action buttons show. onClick opens the friend editor, image viewer, full profile,
 * chat or add-friend screen. Results from the editor and the chat return through onActivityResult,
 * and the chat result triggers a POST to the friend/read endpoint.
 */
package com.galnolia.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.ImageShowActivity;
import com.galnolia.activity.pal.FriendActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.MessageEntity;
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
 * 医生个人详细信息页面
 * 
 */
public class DoctorInfoActivity extends BaseTwoActivity implements
		View.OnClickListener {

	@ViewInject(R.id.head_back)
	private ImageButton head_back;
	@ViewInject(R.id.pal_add_friend)
	Button pal_add_friend;// 添加好友按钮
	@ViewInject(R.id.pal_send_msg)
	Button send_msg;// 私信
	@ViewInject(R.id.head_right)
	private Button head_right;
	@ViewInject(R.id.work_dept_doctor_image)
	private CircleImg doctor_image;
	@ViewInject(R.id.doctor_info)
	LinearLayout doctor_info;// 医生信息
	@ViewInject(R.id.doc_detail_show)
	RelativeLayout doc_detail;
	@ViewInject(R.id.doc_mien_show)
	RelativeLayout doc_mien;
	private Doctor doctor;// 医生信息
	/**
	 * Id of the doctor being viewed, taken from the intent extra "userid". The friendship check
	 * sends it as friend and sends userid as the viewer.
	 */
	private String friendid;// 好友id
	/**
	 * 0 shows the add-friend button and 1 shows the More title button. The field keeps its default
	 * of 0 unless the friendship response is parsed.
	 */
	private int friend;// 好友关系
	/**
	 * Copies of the doctor's note and group id taken in initView. On back they are compared with
	 * the doctor's current values to decide on result 200.
	 */
	private String note, groupid;// 备注与分组

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		MyUtils.setStatusBarHeight(this);
		setContentView(R.layout.layout_pal_add_detail);
		ViewUtils.inject(this);
		MyUtils.initTitle(this, R.string.my_data, false);
		head_back.setOnClickListener(this);
		friendid = getIntent().getStringExtra("userid");
		// When userid is null, no request is sent, no HUD is shown and nothing on the card is
		// filled.
		if (userid != null) {// 是否登录
			SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load),
					true);
			getNetWork(
					"https://api.clinic.example/client_b/v1.0/doctor/info?token=YOUR_API_TOKEN&userid="
							+ friendid, 0);// 获取医生信息
		}
	}

	/**
	 * 点击事件
	 */
	private void initClick() {
		// Called only from initView once doctor is non-null, so every click branch can safely
		// dereference doctor.
		send_msg.setOnClickListener(this);
		doc_mien.setOnClickListener(this);
		doc_detail.setOnClickListener(this);
		head_right.setOnClickListener(this);
		doctor_image.setOnClickListener(this);
		pal_add_friend.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Dismisses the HUD shown in onCreate; each successful-response path ends by calling
		// initView.
		SimpleHUD.dismiss();
		if (doctor != null) {
			// Taken after the friendship response has set note and groupid on the doctor. For
			// friends these are the values that the back handlers later compare against.
			note = doctor.getNote();
			groupid = doctor.getGroupid();
			initClick();
			doctor_info.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					OSSService.getInstance().getImageUrl(doctor.getHeadurl()),
					doctor_image, MyUtils.getOptions());// 用户头像
			((TextView) findViewById(R.id.pal_doctor_info))
					.setText(doctor.getRealname()
							+ "\t\t"
							+ MyUtils.obj2String(doctor.getJob())
							+ "\t\t"
							+ MyUtils.obj2String(doctor
									.getTeachjob()));
			((TextView) findViewById(R.id.pal_doctor_hosptail))
					.setText(MyUtils.obj2String(doctor.getHospital())
							+ "\t"
							+ MyUtils.obj2String(doctor.getDept()));
			((RatingBar) findViewById(R.id.pal_doctor_star)).setRating((doctor
					.getStar()));
			initButton();
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		// Buttons appear only when the doctor is someone other than the current user. Friend 0
		// shows add-friend, friend 1 shows More, and any other value shows neither; the message
		// button shows in all three cases.
		if (!doctor.getUserid().equals(userid)) {
			if (friend == 0) {
				pal_add_friend.setVisibility(View.VISIBLE);
			} else if (friend == 1) {
				head_right.setVisibility(View.VISIBLE);
				head_right.setText(R.string.more);
			}
			send_msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param url
	 * @param requestType 0为医生信息，1为好友关系
	 */
	private void getNetWork(String url, final Integer requestType) {
		TwitterRestClient.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				if (JsonType.verifJsonGetResult(json) == 0) {
					switch (requestType) {
					case 0:
						// The parsed doctor is kept but not shown yet; initView runs only after
						// the friendship request answers.
						doctor = Constant.GSON.fromJson(json, Doctor.class);
						getNetWork(
								"https://api.clinic.example/client_b/v1.0/verify/friend?token=YOUR_API_TOKEN&userid="
										+ userid + "&friend="
										+ friendid, 1);// 得到医生的信息后返回是否是好友
						break;
					case 1:
						try {
							JSONObject jsonObject = new JSONObject(json);
							// getInt throws when "friend" is missing. The catch still calls
							// initView with friend unchanged, so the card shows without friend
							// data.
							friend = jsonObject.getInt("friend");
							if (friend == 1) {
								// optString returns an empty string for a missing key, so note and
								// groupid are non-null whenever friend is 1, which the back
								// comparisons rely on.
								doctor.setNote(jsonObject.optString("note"));
								doctor.setGroup(jsonObject.optString("group"));
								doctor.setGroupid(jsonObject
										.optString("groupid"));
							}
							initView();
						} catch (JSONException e) {
							e.printStackTrace();
							initView();
						}

						break;
					}
				} else {
					initView();// 请求失败：关闭加载框，已取得的医生信息照常显示
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On network failure only the HUD is dismissed and a toast shown; initView is not
				// called, so no listeners are attached.
				SimpleHUD.dismiss();
				showToast(R.string.network);
			}
		});
	}

	/**
	 * POST网络请求
	 * 
	 * @param url
	 * @param params
	 * @param requestType
	 */
	private void netWorkPost(String url, RequestParams params,
			final Integer requestType) {
		// Type 1 (the friend/read POST) runs without a submit HUD, but dismiss is still called
		// when the response arrives.
		if (requestType != 1)
			SimpleHUD.showLoadingMessage(this,
					getString(R.string.loading_submit), true);
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				SimpleHUD.dismiss();
				// After a verified type-1 response, a MessageEntity with action 4 is posted on the
				// default EventBus for its subscribers.
				if (JsonType.verifJson(json)) {
					switch (requestType) {
					case 1:
						MessageEntity msg = new MessageEntity();
						msg.setAction(4);
						EventBus.getDefault().post(msg);
						break;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			if (friend == 1) {
				// For friends only, a change in the note or group id since initView reports result
				// 200 to the caller before finishing.
				if (!note.equals(doctor.getNote())
						|| !groupid.equals(doctor.getGroupid())) {
					setResult(200);
				}
			}
			finish();
			MyUtils.outActicity(this);
			break;
		case R.id.head_right:
			// The doctor is passed to FriendActivity through the static DataManger.friendDoctor.
			// Request code 100 lets onActivityResult pick up the edited copy.
			DataManger.friendDoctor = doctor;
			Intent intent = new Intent(this, FriendActivity.class);
			intent.putExtra("backInteger", 7);
			startActivityForResult(intent, 100);
			MyUtils.inActicity(this);
			System.gc();
			recreate();
			break;
		case R.id.work_dept_doctor_image:
			Intent intentImage = new Intent(this, ImageShowActivity.class);
			intentImage.putExtra("mediaid", doctor.getHeadurl());
			startActivity(intentImage);
			overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
			break;
		case R.id.doc_detail_show://查看详情
			 Intent profileIntent = new Intent(this, DoctorActivity.class);
			 profileIntent.putExtra("userid", doctor.getUserid());
	         startActivity(profileIntent);
	         MyUtils.inActicity(this);
			break;
		case R.id.pal_send_msg:// 私信好友
			Intent chatIntent = new Intent(this, FriendChatActivity.class);
			chatIntent.putExtra("friendid", doctor.getUserid());
			chatIntent.putExtra("name", doctor.getRealname() + "-"
					+ MyUtils.obj2String(doctor.getHospital()) + "-"
					+ MyUtils.obj2String(doctor.getDept()));
			// Request code 998 makes returning from the chat send the friend/read POST in
			// onActivityResult.
			startActivityForResult(chatIntent, 998);
			MyUtils.inActicity(this);
			break;
		case R.id.pal_add_friend:// 添加好友
			DataManger.friendDoctor = doctor;
			MyUtils.intentActivity(this, FriendActivity.class,
					11);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Result 200 takes the edited doctor back from DataManger. Result 102 passes 200 on to
			// this activity's caller and closes this screen as well.
			if (resultCode == 200) {
				doctor = DataManger.friendDoctor;
			}else if(resultCode == 102){
				setResult(200);		
				finish();
				MyUtils.outActicity(this);
			}
			break;
		case 998:
			// Constant.map is shared, so it is cleared first to keep keys from earlier requests
			// out of this POST. The viewer is sent as userid and the doctor as fromuser.
			Constant.map.clear();
			if (doctor.getUserid() != null) {
				Constant.map.put("userid", userid);
				Constant.map.put("fromuser", doctor.getUserid());
				netWorkPost("https://api.clinic.example/client_b/v1.0/friend/read?token=YOUR_API_TOKEN",
						Constant.getPatamterMap(), 1);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the head_back branch: only the first key-down acts, and returning false leaves
		// the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (friend == 1) {
				if (!note.equals(doctor.getNote())
						|| !groupid.equals(doctor.getGroupid())) {
					setResult(200);
				}
			}
			finish();
			MyUtils.outActicity(this);
			System.gc();
			recreate();
		}
		return false;
	}
}
