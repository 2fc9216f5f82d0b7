/*
 * Shows the screen for a doctor whose certification is still pending. On create it requests a list
 * of new doctors and fills a list with them. It also lets the user check their verification
 * result, enter a group invite code once, or call. Responses from MyHttpUtils return through
 * getCallBack with the tag passed at request time: 0 for the doctor list, 1 for the verification
 * check. The invite code is posted separately through OkHttpUtils, and its handler reads the code
 * back from the static Constant.map.
 */
package com.galnolia.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.MainActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.data.Shared;
import com.galnolia.entity.Doctor;
import com.galnolia.utils.dialog.ChangeEditFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.tools.AssistTool;
import com.tandong.sa.view.SmartListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetCallBack so MyHttpUtils.getResult can hand each response to getCallBack together
 * with its request tag.
 */
@SuppressWarnings("unused")
public class ApppriveLoadfActivty extends BaseActivity implements
		MyHttpUtils.GetCallBack, View.OnClickListener {

	/**
	 * These views are null until ViewUtils.inject runs in onCreate, so nothing may touch them
	 * before that call.
	 */
	@ViewInject(R.id.head_back)
	private ImageButton btnBcak;
	@ViewInject(R.id.head_right)
	private Button btnRight;
	@ViewInject(R.id.head_title)
	private TextView txtTitle;
	@ViewInject(R.id.group_code)
	private Button group_code;
	@ViewInject(R.id.call_us)
	private TextView call_us;
	@ViewInject(R.id.listdoctor)
	private SmartListView listView;
	@ViewInject(R.id.doctor_verify_isthrough)
	private Button isVerify;

	private SharedPreferences preferences;

	protected AssistTool assistTool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_renzheng_not);
		ViewUtils.inject(this);
		// 设置右边按钮不显示
		btnRight.setVisibility(View.GONE);
		txtTitle.setText(getString(R.string.my_rengzheng_not_title));
		preferences = getApplicationContext().getSharedPreferences("iyi",
				Context.MODE_APPEND);
		assistTool = new AssistTool(this.getApplicationContext());
		// Setting userinfo to "iyi" comes before getPreferenceString, which reads the stored
		// invite code below.
		assistTool.userinfo = "iyi";
		Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.rotate);
		
    	LinearInterpolator lin = new LinearInterpolator();   
    	operatingAnim.setInterpolator(lin);
		String code = assistTool.getPreferenceString("code");
		// A non-empty code means one was already submitted, so the button only shows it and gets
		// the gray background; no click listener is attached, so the code dialog cannot open
		// again.
		if (!MyUtils.obj2String(code).equals("")){
			group_code.setText(getString(R.string.groupcode)+":"+ code);
			group_code.setBackgroundResource(R.drawable.btn_gray_p);
		}else{
			group_code.setText(getString(R.string.groupcode) + getString(R.string.groupcode_select));
			group_code.setOnClickListener(this);
		}
		btnBcak.setOnClickListener(this);
		isVerify.setOnClickListener(this);
		call_us.setOnClickListener(this);
		String url = "https://api.clinic.example/client_b/v1.0/doctor/new?token=YOUR_API_TOKEN";
		// Tag 0 routes the result to the doctor-list branch of getCallBack.
		MyHttpUtils.getResult(url, this, 0);
	}

	@SuppressLint("InflateParams")
	private void initListView() {
		CommonAdapter<Doctor> adapter = new CommonAdapter<Doctor>(ApppriveLoadfActivty.this,
				DataManger.newdoctors, R.layout.layout_list_item4) {
			@Override
			public void convert(ViewHolder helper, Doctor item) {
				helper.setText(
						R.id.my_list_item,
						item.getRealname()
								+ "\t\t"
								+ MyUtils.obj2String(item.getDept())
								+ "\t\t"
								+ MyUtils.obj2String(item.getJob()));
				helper.setText(R.id.my_item_text,
						MyUtils.obj2String(item.getHospital()));
				helper.setImageByUrl(R.id.my_list_item_left_hint, OSSService
						.getInstance().getImageUrl(item.getHeadurl()));
			}
		};
		listView.setAdapter(adapter);
		listView.setFocusable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press, not on auto-repeat events, and runs the exit
		// transition after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			MyUtils.outActicity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void getCallBack(String jsonStr, int tag) {
		if (jsonStr != null) {
			if (JsonType.verifJsonGetResult(jsonStr).intValue() == 0) {
				switch (tag) {
				case 0:
					// Replaces the shared static list with the parsed array before the adapter is
					// built on it.
					DataManger.newdoctors = Constant.GSON.fromJson(jsonStr,
							new TypeToken<List<Doctor>>() {
							}.getType());
					initListView();
					break;
				case 1:
					int key;
					try {
						JSONObject json = new JSONObject(jsonStr);
						// The attest value is stored through Shared.setCertificate before it is
						// checked. For 0 only a toast is shown. For 1 it posts -7 on EventBus and
						// moves to MainActivity. For 2 it opens MyDetailsActivty with tag 1. Any
						// other value is stored but changes nothing. A missing or non-integer
						// "attest" is only logged.
						key = json.getInt("attest");
						Shared.setCertificate(this, (long) key);
						switch (key) {
						case 0:
							showToast(getString(R.string.my_rengzheng_result_toast0));
							break;
						case 1:
							showToast(getString(R.string.my_rengzheng_result_toast2));
							EventBus.getDefault().post(-7);
							MyUtils.intentActivity(this, MainActivity.class);
							finish();
							MyUtils.inActicity(this);
							break;
						case 2:
							showToast(getString(R.string.my_rengzheng_result_toast1));
							Intent intent = new Intent(ApppriveLoadfActivty.this,
									MyDetailsActivty.class);
							intent.putExtra("tag", 1);
							startActivity(intent);
							finish();
							MyUtils.outActicity(this);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}
			} else if (JsonType.verifJsonGetResult(jsonStr).intValue() == 1) {
				switch (tag) {
				case 0:
					break;
				}
			}
		} else {
			showToast(getString(R.string.network));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			MyUtils.outActicity(this);
			break;
		case R.id.doctor_verify_isthrough:
			// Tag 1 sends this response to the attest branch of getCallBack.
			String url = "https://api.clinic.example/client_b/v1.0/verify/attest?token=YOUR_API_TOKEN"
			+ "&userid=" + userid;
			MyHttpUtils.getResult(url, this, 1);
			break;
		case R.id.group_code:
			showCodeDialog();
			break;
		case R.id.call_us:
			showDialogPhone();
			break;
		}
	}
	private void showCodeDialog() {
		ChangeEditFragment codeDialog = new ChangeEditFragment(
				ApppriveLoadfActivty.this, getString(R.string.add_group_code), "",
				getString(R.string.add_group_code_alert), 1);
		codeDialog.setListener(new ChangeEditFragment.OnClickListener() {
			@Override
			public void onClick(ChangeEditFragment myDialog, Boolean result,
					String content) {
				if (result) {
					// Constant.map is static and shared, so it is cleared first to keep keys from
					// earlier requests out of this post. onResponse later reads "code" back from
					// it, so it must stay unchanged until the reply arrives.
					Constant.map.clear();
					Constant.map.put("userid", userid);
					Constant.map.put("code", content);
					// 提交邀请码
					netWorkPost("https://api.clinic.example/client_b/v1.3/incode?token=YOUR_API_TOKEN",
							Constant.getRequestParam(Constant.GSON
									.toJson(Constant.map)));
				}
				// The dialog is dismissed whether the user confirmed or cancelled.
				myDialog.dismiss();
			}
		});
		codeDialog.show();
	}

	private void netWorkPost(String url, Map<String, String> params) {
		// Shows a blocking loading HUD. Both the error and response callbacks dismiss it.
		SimpleHUD.showLoadingMessage(ApppriveLoadfActivty.this,
				getString(R.string.submit), true);
		OkHttpUtils.post().url(url).params(params).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						SimpleHUD.dismiss();
						showToast(getString(R.string.network), Toast.LENGTH_SHORT);
					}

					@Override
					public void onResponse(String response) {
						SimpleHUD.dismiss();
						System.out.println("提交邀请码：" + response);
						// On success the code is read back from Constant.map, saved with
						// Shared.saveCode, and the button is made unclickable so the code cannot
						// be entered twice.
						if (JsonType.verifJson(response)) {
							showToast(
									getString(R.string.submit) + getString(R.string.succeed),
									Toast.LENGTH_SHORT);
							group_code.setText(getString(R.string.groupcode) + "："
									+ Constant.map.get("code"));
							Shared.saveCode(ApppriveLoadfActivty.this,
									Constant.map.get("code"));
							group_code
									.setBackgroundResource(R.drawable.btn_gray_p);
							group_code.setClickable(false);
						} else {
							try {
								// If the reply is not JSON or has no errmsg, the JSONException is
								// only logged and the user sees nothing.
								showToast(
										new JSONObject(response)
												.getString("errmsg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}
}
