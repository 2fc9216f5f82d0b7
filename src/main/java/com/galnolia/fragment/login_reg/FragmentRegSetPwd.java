/*
 * Second step of password recovery for the phone passed to the constructor. A verification code is
 * requested as soon as the view is built, and the entered code and new password are checked before
 * being handed on. Both requests go through the shared static Constant.map, which getCode and the
 * submit branch each clear and refill before calling actiontListener.onAction with code 1. The
 * expected code arrives later through initCode and is compared locally. A 60-second TimeCount
 * locks the resend button between requests and is cancelled in onDestroy.
 */
package com.galnolia.fragment.login_reg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FragmentRegSetPwd extends HandledFragment
		implements
			View.OnClickListener {

	private View view;

	/**
	 * Framework-required empty constructor; only the phone constructor sets _phone.
	 */
	public FragmentRegSetPwd() {
	}

	@SuppressLint("ValidFragment")
	public FragmentRegSetPwd(String phone) {
		_phone = phone;
	}

	/**
	 * Expected verification code, set by initCode; while it is still null, any submitted code
	 * fails the comparison and shows the code hint toast.
	 */
	private String code;
	private String _phone;

	@ViewInject(R.id.head_back)
	private ImageButton btnBack;
	@ViewInject(R.id.head_title)
	private TextView txtTitle;
	@ViewInject(R.id.reg_btn_register_submit)
	private Button btnSubmit;

	@ViewInject(R.id.reg_et_code)
	private EditText editCode;
	@ViewInject(R.id.head_right)
	private Button btnRight;
	@ViewInject(R.id.reg_et_password)
	private EditText editPassword;
	@ViewInject(R.id.reg_btn_code)
	private Button btnCode;
	@ViewInject(R.id.forget_pwd_type)
	private ImageButton imageBtnPwdType;
	@ViewInject(R.id.reg_user_hint_title)
	private TextView txtHintPhone;
	@ViewInject(R.id.reg_issue_phone)
	private Button btnCallPhone;
	public TimeCount timeCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_reg_setpwd2, null);
		ViewUtils.inject(this, view);
		mBackHandledInterface.setSelectedFragment(this, 1);
		btnRight.setVisibility(View.GONE);
		btnSubmit.setBackgroundResource(R.drawable.btn_update_false);
		btnSubmit.setClickable(false);
		editPassword.setHint(getString(R.string.login_pwd_set_new) + "("
				+ getString(R.string.login_password_hint2) + ")");
		txtHintPhone
				.setText(getString(R.string.register_code_hint_ok) + MyUtils.getHideTelString(_phone));
		txtTitle.setText(getString(R.string.find_pwd));

		// 验证码倒计时共60秒（60000毫秒），间隔为1秒（1000毫秒）
		timeCount = new TimeCount(60000, 1000);
		initView();
		// Must follow the TimeCount creation above, since getCode starts the timer.
		getCode();
		return view;
	}

	private void initView() {
		btnSubmit.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		imageBtnPwdType.setOnClickListener(this);
		btnCallPhone.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		editPassword.addTextChangedListener(new TextWatcher() {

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
				isClick();
			}
		});
		editCode.addTextChangedListener(new TextWatcher() {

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
				isClick();

			}
		});
	}

	private void getCode() {
		// The map is shared with the submit branch, so clearing it drops keys such as newpass left
		// from an earlier submit.
		Constant.map.clear();
		Constant.map.put("mobile", _phone);
		Constant.map.put("template", "0");
		// The first tick disables btnCode, blocking repeat requests until the 60 seconds finish.
		timeCount.start();
		actiontListener.onAction(_phone, 1, null);
	}

	// 判断两个输入框是否有输入值，
	private void isClick() {
		// Both fields are trimmed, so whitespace-only input keeps submit disabled.
		String pwd = editPassword.getText().toString().trim();
		String cod = editCode.getText().toString().trim();
		if (pwd.equals("") || cod.equals("")) {
			btnSubmit.setClickable(false);
			btnSubmit.setBackgroundResource(R.drawable.btn_update_false);

		} else {
			btnSubmit.setClickable(true);
			btnSubmit.setBackgroundResource(R.drawable.btn_login_selector);
		}
	}

	@Override
	public void onClick(View v) {
		String pwd;
		String md5Pwd;
		String cod;
		// Toggling password visibility keeps the keyboard open; every other button hides it.
		if (v.getId() != R.id.forget_pwd_type) {
			assistTool.hideSoftKeyboard(v);
		}
		switch (v.getId()) {
			case R.id.head_back :
		        actiontListener.onAction(this, 1,false);
				break;
			// 发送验证码
			case R.id.reg_btn_code :
				getCode();
				break;
			case R.id.reg_btn_register_submit : // 提交
				cod = editCode.getText().toString().trim();
				pwd = editPassword.getText().toString().trim();
				// 用户密码加密
				md5Pwd = MyUtils.get32MD5(pwd);
				if (cod.equals("")) {
					Toast.makeText(getActivity(),
							getString(R.string.my_code_no_null),
							Toast.LENGTH_SHORT).show();
				} else if (MyUtils.isEmojicon(getActivity(), editCode)) {
				} else {
					// Exact, case-sensitive match against the code stored by initCode.
					if (cod.equals(code)) {
						// Length is of the trimmed password, so "12345 " counts as 5 characters
						// and is rejected.
						if (pwd.length() >= 6) {
							Constant.map.clear();
							Constant.map.put("mobile", _phone);
							Constant.map.put("newpass", md5Pwd);
							// The map is cleared and filled just before the callback, replacing
							// the mobile and template keys left by getCode.
							actiontListener.onAction(this, 1,true);
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.login_reg_pwd_length_err),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.register_code_hint),
								Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case R.id.forget_pwd_type : // 密码是否可见
				// The tag holds the current mode: 1 means masked, 0 means plain text; each click
				// flips both the tag and the eye icon.
				int inputType = Integer
						.parseInt(imageBtnPwdType.getTag().toString());
				if (inputType == 1) {
					imageBtnPwdType.setTag(0);
					imageBtnPwdType.setImageResource(R.drawable.icon_yanjingzh);
					editPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					imageBtnPwdType.setTag(1);
					imageBtnPwdType.setImageResource(R.drawable.icon_yanjingbi);
					editPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				editPassword.setSelection(editPassword.getText().toString()
						.length());// 将光标移至文字末尾
				break;
			case R.id.reg_issue_phone : // 打电话
				showDialogPhone();
				break;
			default :
				break;
		}

	}

	@Override
	public boolean onBackPressed() {
		// Always returns false, so back presses are never intercepted here.
		return false;
	}

	public void initCode(String code) {
		this.code = code;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise keep updating btnCode after the fragment is
		// destroyed.
		timeCount.cancel();
	}

	/**
	 * Inner, non-static timer so its callbacks can reach btnCode directly.
	 */
	public class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnCode.setClickable(false);
			// Integer division truncates: with 59,500 ms left the label shows 59s.
			btnCode.setText("重新发送" + "(" + millisUntilFinished / 1000 + "s)");
			btnCode.setBackgroundResource(R.drawable.btn_update_false);

		}

		@Override
		public void onFinish() {
			// Restores the resend label and makes btnCode clickable again for a new request.
			btnCode.setText(getString(R.string.register_code_always));
			btnCode.setBackgroundResource(R.drawable.btn_login_selector);
			btnCode.setClickable(true);
		}

	}

}
