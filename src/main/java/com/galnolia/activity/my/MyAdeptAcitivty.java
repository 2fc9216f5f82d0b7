/*
 * Screen for editing the doctor's expertise brief. It loads the cached brief from
 * DataManger.doctor into the editor and keeps a character counter against 2000. The header's right
 * button starts verfir, which validates the trimmed text and posts it. postCallBack with tag 0
 * then writes that text into the cache and closes the screen. my_adept_bref carries the submitted
 * text from verfir to the callback.
 */
package com.galnolia.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.net.MyHttpUtils.PostCallBack;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyAdeptAcitivty extends BaseTwoActivity implements
		OnClickListener, PostCallBack {
	@ViewInject(R.id.et_content_adept)
	EditText et_content_adept;
	@ViewInject(R.id.tv_words_num)
	TextView tv_words_num;
	@ViewInject(R.id.head_back)
	ImageButton head_back;
	@ViewInject(R.id.head_right)
	Button head_right;
	/**
	 * Set by verfir just before posting and read in postCallBack, so the cache receives exactly
	 * the text that was sent.
	 */
	private String my_adept_bref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_adept_my);
		// Injection has to run before the listeners below are attached, or the annotated views
		// would still be null.
		ViewUtils.inject(this);
		MyUtils.initTitle(this, R.string.my_adept_brief, true);
		head_back.setOnClickListener(this);
		head_right.setOnClickListener(this);
		initView();
	}
	public void initView(){
		if (DataManger.doctor !=null&&DataManger.doctor.getBrief()!=null) {
			et_content_adept.setText(DataManger.doctor.getBrief());
			// Counts characters, so a 120-character brief shows "120/2000"; the 2000 is only
			// displayed, and nothing here caps input.
			tv_words_num.setText(DataManger.doctor.getBrief().length()+"/2000");
		}else{
			tv_words_num.setText("0/2000");
			et_content_adept.setText("");
		}
		// The watcher is added after the initial setText, so that text does not fire it; this is
		// why the counter is set by hand above.
		et_content_adept.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tv_words_num.setText(s.length()+"/2000");
			}
		});
		et_content_adept.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moves the cursor to the end of the existing text when the field gains focus.
					et_content_adept.setSelection(et_content_adept.getText().length());
				}
				
			}
		});
	}
	//校验
	private void verfir() {
		// Trimming makes whitespace-only input count as empty, so it is rejected.
		my_adept_bref = et_content_adept.getText().toString().trim();
		if (my_adept_bref.equals("")) {
			showToast(R.string.verify, Toast.LENGTH_SHORT);
			return;
		}
		if (DataManger.doctor == null) {// 没有缓存的医生资料（如进程重启后），无法提交
			showToast(R.string.reg_date_fail, Toast.LENGTH_SHORT);
			return;
		}
		//先判断与上次输入的值不一样
		if (my_adept_bref.equals(DataManger.doctor.getBrief())    ) {
			showToast(R.string.content_no_change, Toast.LENGTH_SHORT);
			return;
		}
		if (MyUtils.isEmojicon(this, et_content_adept)) {
			return;
		}
		// Tag 0 identifies this request in postCallBack; the body holds a single "brief"
		// parameter.
		MyHttpUtils.postResult("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN",
				this,0,Constant.getRequest(Constant.getParamter("brief", my_adept_bref))) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			MyUtils.outActicity(this);
			break;
		case R.id.head_right:
			verfir();
			break;
		}
	}
	@Override
	public void postCallBack(String jsonStr, int tag) {
		if (tag == 0) {
			// The screen stays open so the user can retry.
			if (jsonStr == null) { // 网络异常
				showToast(R.string.network, Toast.LENGTH_SHORT);
				return;
			} else {
				// Any non-null response counts as saved; updating the cache keeps the
				// unchanged-content check current on the next visit.
				DataManger.doctor.setBrief(my_adept_bref);
				showToast(R.string.save_sucessful, Toast.LENGTH_SHORT);
				finish();
				MyUtils.outActicity(this);
			}
		
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MyUtils.outActicity(this);;
			}
		return super.onKeyDown(keyCode, event);
		
	}
}
