/*
 * Lets the user change their password from three fields: the current password, the new password
 * and a confirmation. isTrue validates them in a fixed order and shows a toast for the first check
 * that fails. The current password is checked by comparing its 32-character MD5 with the "pwd"
 * preference. On success, the user id and both hashes are placed into the shared Constant.map. The
 * submit button is disabled and the host is notified via onAction with code 1, and setButton
 * re-enables the button afterwards.
 */
package com.galnolia.fragment.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;

public class FragmentUpdatePwd extends HandledFragment implements
		View.OnClickListener {
	// 确定
	private Button btnSubmit;
	/**
	 * editTexty holds the current password, editTextx the new one and editTextq the confirmation,
	 * as the checks in isTrue show.
	 */
	private EditText editTexty, editTextx, editTextq;
	private ImageButton headBack;

	View view;

	boolean hadIntercept;// 是否拦截过Back按钮

	/**
	 * Consumes the first back press only; later presses return false and are left to the host.
	 */
	@Override
	public boolean onBackPressed() {
		if (!hadIntercept) {
			hadIntercept = true;
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No annotation injection is used here; initView looks up each widget by id and must run
		// after this inflate.
		view = inflater.inflate(R.layout.layout_my_set_update_pwd, null);
		MyUtils.initFragmentTitle(view, R.string.text_hint_pwd, false);
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mBackHandledInterface.setSelectedFragment(this, 1);
	}

	public void initView() {
		editTexty = (EditText) view.findViewById(R.id.my_set_pwd_y);
		editTextx = (EditText) view.findViewById(R.id.my_set_pwd_x);
		editTextq = (EditText) view.findViewById(R.id.my_set_pwd_q);
		btnSubmit = (Button) view.findViewById(R.id.my_set_btnUpdate);
		headBack = (ImageButton) view.findViewById(R.id.head_back);
		btnSubmit.setOnClickListener(this);
		headBack.setOnClickListener(this);
	}

	/**
	 * 判断是否合规
	 * 
	 * @param pwdy
	 * @param pwdx
	 * @param pwdq
	 */
	private void isTrue(String pwdy, String pwdx, String pwdq) {
		// Checks run in order and stop at the first failure. For example, a wrong current password
		// is reported before the length of the new one is checked.
		if (TextUtils.isEmpty(pwdy)) {
			Toast.makeText(getActivity(), R.string.my_edit_y_pwd,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwdx)) {
			Toast.makeText(getActivity(), R.string.my_edit_x_pwd,
					Toast.LENGTH_SHORT).show();
		} else if (!MyUtils.get32MD5(pwdy).equals(assistTool.getPreferenceString("pwd"))) {
			Toast.makeText(getActivity(), R.string.my_y_pwd_err,
					Toast.LENGTH_SHORT).show();
		} else if (pwdx.length() < 6) {
			Toast.makeText(getActivity(), R.string.login_reg_pwd_length_err,
					Toast.LENGTH_SHORT).show();
		} else if (pwdq.length() < 6) {
			Toast.makeText(getActivity(), R.string.login_reg_pww_aff_length_err,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwdq)) {
			Toast.makeText(getActivity(), R.string.login_pwd_affm,
					Toast.LENGTH_SHORT).show();
		} else if (!pwdx.equals(pwdq)) {
			Toast.makeText(getActivity(), R.string.login_password_hint2_af,
					Toast.LENGTH_SHORT).show();
		} else if (pwdx.equals(pwdy)) {
			Toast.makeText(getActivity(), R.string.my_xy_pwd, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Nothing is sent if any of the three fields contains emoji.
			if (!MyUtils.isEmojicon(getActivity(), editTexty)
					&& !MyUtils.isEmojicon(getActivity(), editTextx)
					&& !MyUtils.isEmojicon(getActivity(), editTextq)) {
				// The shared map is cleared first so entries from earlier requests do not leak
				// into this one.
				Constant.map.clear();
				Constant.map.put("userid", assistTool
						.getPreferenceString("userid"));
				Constant.map.put("oldpass", MyUtils.get32MD5(pwdy));
				Constant.map.put("newpass", MyUtils.get32MD5(pwdx));

				// Blocks repeat submissions until setButton makes the button clickable again.
				btnSubmit.setClickable(false);
				actiontListener.onAction(this, 1, true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			assistTool.hideSoftKeyboard(v);
			actiontListener.onAction(this, 1, false);
			break;
		case R.id.my_set_btnUpdate:
			assistTool.hideSoftKeyboard(v);
			// Input is trimmed, so leading and trailing spaces count neither toward the
			// six-character minimum nor in the hash.
			String pwdy = editTexty.getText().toString().trim();
			String pwdx = editTextx.getText().toString().trim();
			String pwdq = editTextq.getText().toString().trim();
			isTrue(pwdy, pwdx, pwdq);

			break;

		}
	}

	/**
	 * Re-enables the submit button that a successful validation disabled.
	 */
	public void setButton() {
		btnSubmit.setClickable(true);
	}

}
