/*
 * Collects a phone number for password recovery. The commit button is enabled only while the input
 * holds exactly 11 characters. On click, the trimmed number must also match the phone pattern
 * before it is passed to the host through actiontListener.onAction with code 0. The host can call
 * showAlert to put a message under the input, and any edit that moves the length away from 11
 * hides it again.
 */
package com.galnolia.fragment.login_reg;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.fragment.HandledFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import info.wangchen.simplehud.SimpleHUD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdFragment extends HandledFragment implements
		View.OnClickListener {


	View view;

	@ViewInject(R.id.reg_et_phone)
	private EditText editPhone;
	@ViewInject(R.id.reg_et_phone_toast_hint)
	private TextView txtToast;

	@ViewInject(R.id.reg_btn_register_next)
	private Button btnCommit;
	// 正则表达式，验证手机号是否正确
	public Pattern pattern = Pattern
			.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[^4,\\D])|(18[0,0-9]))\\d{8}$");
	public String phone;
	/**
	 * Set by the first onBackPressed call and never cleared in this class, so only the first back
	 * press is consumed (returns true) and every later one returns false.
	 */
	boolean hadIntercept;
	private InputMethodManager mInputMethodManager;

	@ViewInject(R.id.head_back)
	private ImageButton btnBack;

	@ViewInject(R.id.head_title)
	private TextView txtTitle;
	@ViewInject(R.id.head_right)
	private Button btnRight;

	@Override
	public boolean onBackPressed() {

		if (!hadIntercept) {
			hadIntercept = true;
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_reg, null);
		ViewUtils.inject(this, view);
		mBackHandledInterface.setSelectedFragment(this, 0);
		txtTitle.setText(getString(R.string.register_forget_pwd));
		btnRight.setVisibility(View.GONE);
		// Commit starts disabled and greyed out; only the text watcher turns it on.
		btnCommit.setClickable(false);
		btnCommit.setBackgroundResource(R.drawable.btn_update_false);
		initView();
		return view;
	}

	private void initView() {
		btnCommit.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		editPhone.addTextChangedListener(new TextWatcher() {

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
				// Length is measured on the untrimmed text, so " 1381234567" enables the button
				// yet fails the pattern after trim in onClick.
				if (s.length() == 11) {
					btnCommit
							.setBackgroundResource(R.drawable.btn_login_selector);
					btnCommit.setClickable(true);
				} else {
					txtToast.setVisibility(View.INVISIBLE);
					btnCommit.setBackgroundResource(R.drawable.btn_update_false);
					btnCommit.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for either button before acting.
		assistTool.hideSoftKeyboard(v);
		switch (v.getId()) {
			case R.id.head_back :
				actiontListener.onAction(this, 0, false);
				break;
			case R.id.reg_btn_register_next :
				// 获取手机号
				phone = editPhone.getText().toString().trim();
				// The pattern requires one of the listed three-character prefixes followed by
				// exactly 8 digits, so "13812345678" ("138" plus 8 digits) matches while a 10- or
				// 12-digit input fails.
				Matcher matcher = pattern.matcher(phone);
				if (matcher.matches()) {
					// Nothing in this class dismisses the loading HUD after the number is handed
					// on.
					SimpleHUD.showLoadingMessage(getActivity(), getString(R.string.phone_verifing), true);
					actiontListener.onAction(phone, 0, true);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.login_username_hint_err),
							Toast.LENGTH_SHORT).show();
				}

				break;

			default :
				break;
		}

	}

	/**
	 * Replaces the hint text and shows it; it stays visible until the phone text changes to a
	 * length other than 11.
	 */
	public void showAlert() {
		txtToast.setText(R.string.existrueno);
		txtToast.setVisibility(View.VISIBLE);
	}

}
