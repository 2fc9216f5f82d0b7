/*
 * Shows one doctor's profile. onCreate reads the doctor's id from the launching intent, then
 * showMainActivity inflates and injects the layout and sends a GET for that doctor's info. When
 * the response verifies as result 0, the JSON is parsed into the doctor field, and initDoctorData
 * fills the avatar, name, job, hospital, department, star rating and brief. The doctor field stays
 * null until that response arrives. The title back button and the hardware back key both finish
 * the activity through back().
 */
package com.galnolia.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.ImageShowActivity;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import org.apache.http.Header;

public class DoctorActivity extends BaseTwoActivity implements View.OnClickListener {
	
    /**
         * 医生对象
         */
	private Doctor doctor;
    /**
           *用户ID 
           */
	private String userid;
    /**
           * 返回
           */
	@ViewInject(R.id.head_back)
    private ImageButton btnBack;
    /**
           * 医生头像
           */
	@ViewInject(R.id.work_dept_doctor_image)
	private CircleImg doctorImage;
	/**
	  *医生名字
	  */
	@ViewInject(R.id.work_dept_doctor_user)
	private TextView doctorName;
	/**
	  *医生级别
	  */
	@ViewInject(R.id.work_dept_doctor_lv)
	private RatingBar doctorLv;
	/**
	*医生头衔
	*/
	@ViewInject(R.id.work_dept_doctor_position)
	private TextView position;
	/**
	 *医院
	 */
	@ViewInject(R.id.work_dept_doctor_hosptail)
	private TextView doctorHosptail;
	/**
	 *科室
	 */
	@ViewInject(R.id.work_dept_doctor_department)
	private TextView department;
	/**
	 *简介
	 */
	@ViewInject(R.id.work_dept_doctor_brief)
	private TextView doctorBrief;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application instance before any view is created.
		IYiApplcation.getInstance().addActivity(this);
		userid = getIntent().getStringExtra("userid");
		showMainActivity();
	}

	/**
	 * 主页面
	 * 
	 */
	private void showMainActivity() {
		setContentView(R.layout.layout_work_dept_doctor_details);
		// Injection must come after setContentView because the @ViewInject fields are looked up in
		// the inflated layout; btnBack would still be null before this call.
		ViewUtils.inject(this);
		MyUtils.setStatusBarHeight(this);
		btnBack.setOnClickListener(this);
		MyUtils.initTitle(this, R.string.text_hint_doctor_title, false);
		// Request type 0 is the only case the response handler acts on; the doctor's id is
		// appended as the userid query parameter.
		getGetNetWork("https://api.clinic.example/client_b/v1.0/doctor/info?token=YOUR_API_TOKEN&userid="
				+ userid, 0);
	}

	/**
	 * 初始化个人资料数据
	 * 
	 */

	private void initDoctorData() {
		// The avatar listener is attached here, not in showMainActivity, so a tap cannot reach
		// onClick before doctor is assigned.
		doctorImage.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(
				OSSService.getInstance().getImageUrl(doctor.getHeadurl()),
				doctorImage, MyUtils.getOptions());// 用户头像
		doctorName.setText(doctor.getRealname());
		position.setText(MyUtils.obj2String(doctor.getJob()));
		doctorHosptail.setText(MyUtils.obj2String( doctor.getHospital()));
		department.setText(MyUtils.obj2String(doctor.getDept()));
		doctorLv.setRating(doctor.getStar());
		// A null or empty brief falls back to the placeholder string resource. Otherwise the brief
		// is indented with two tabs, so "Cardiology" becomes "\t\tCardiology".
		if (doctor.getBrief() != null && !doctor.getBrief().isEmpty()) {
			doctorBrief.setText("\t\t" + doctor.getBrief());
		}else{
			doctorBrief.setText(R.string.doctor_brief_null);
		}
	}

	/**
	 * 获取医生接口
	 */
	private void getGetNetWork(String url, final Integer requestType) {
		// The loading HUD is dismissed in both callbacks: on success after any parsing, and on
		// failure before the network toast.
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load),
				true);
		TwitterRestClient.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
				// Only result 0 leads to parsing and display; for result 1 or any other value the
				// HUD is just dismissed and the fields keep their layout defaults.
				if (JsonType.verifJsonGetResult(result) == 0) {
					switch (requestType) {
					case 0: {
						doctor = Constant.GSON.fromJson(result, Doctor.class);
						initDoctorData();
					}
						break;
					}
				} else if (JsonType.verifJsonGetResult(result) == 1) {

				}
				SimpleHUD.dismiss();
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
			back();
			break;
		case R.id.work_dept_doctor_image:
			Intent intentImage = new Intent(this, ImageShowActivity.class);
			intentImage.putExtra("mediaid", doctor.getHeadurl());
			startActivity(intentImage);
			overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press calls back(), so repeats from holding the key
		// are ignored; returning false lets the event continue.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		}
		return false;
	}

	private void back() {
		finish();
		// Both the title button and the hardware back key reach this, calling outActicity after
		// finish().
		MyUtils.outActicity(this);
	}
}
