/*
 * Hosts the settings pages in one fragment container. It starts with the main settings fragment
 * and swaps in a sub-page (password, mobile binding, email binding, about, feedback, message push)
 * as child fragments report actions. Each fragment calls onAction with an id, its page index and a
 * flag, and the flag chooses between validating, moving forward or going back. Submitting from a
 * sub-page sends a request with a numeric tag, and postCallBack or getCallBack branch on that tag
 * to update cached user data, the main page's labels and the visible fragment. Request parameters
 * pass through the shared Constant.map, which postCallBack clears after each response.
 */
package com.galnolia.activity.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.login.LoginActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.Shared;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.set.FragmentAboutMe;
import com.galnolia.fragment.set.FragmentAdviseFeedback;
import com.galnolia.fragment.set.FragmentEmailBind;
import com.galnolia.fragment.set.FragmentMobileBind;
import com.galnolia.fragment.set.FragmentSetMain;
import com.galnolia.fragment.set.FragmentSetMsg;
import com.galnolia.fragment.set.FragmentUpdatePwd;
import com.galnolia.service.MessageService;
import com.galnolia.service.YangService;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class MySetActivity extends BaseTwoActivity implements OnActiontListener,
		BackHandledInterface, MyHttpUtils.PostCallBack, MyHttpUtils.GetCallBack {

	/**
	 * Base URL for every request; each call appends an endpoint path and then the token as a query
	 * parameter.
	 */
	private static final String SURL = "https://api.service.example/client_b/v1.0/";
	private static final String STOKEN = "YOUR_API_TOKEN";

	/**
	 * Fragment whose onBackPressed is asked first when the back key is pressed; it is set through
	 * setSelectedFragment.
	 */
	private HandledFragment mBackHandedFragment;
	/**
	 * Index of the current page: 0 main, 1 password, 2 mobile, 3 email, 4 about, 5 feedback, 6
	 * messages. onBack, nextView and vasedata each branch on it.
	 */
	Integer showInteger;
	FragmentTransaction transaction;
	FragmentSetMain fragmentSet;// 设置
	FragmentUpdatePwd fragmentUpdatePwd;// 修改密码
	FragmentMobileBind fragmentMobileBind; // 手机绑定
	FragmentEmailBind fragmentEmailBind;// 邮箱绑定
	FragmentAboutMe fragmentAboutMe;// 关于iyi
	FragmentAdviseFeedback fragmentAdviseFeedback;// 意见反馈
	FragmentSetMsg fragmentSetMsg;// 消息推送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.fragmenrt_main);
        MyUtils.setStatusBarHeight(this);
		// The main page goes on the back stack, and commitAllowingStateLoss lets the commit go
		// ahead even if the activity state was already saved.
		transaction = getSupportFragmentManager().beginTransaction();
		fragmentSet = new FragmentSetMain();
		fragmentSet.setActiontListener(this);
		transaction.add(R.id.fragmentMain, fragmentSet);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// When the current fragment returns true, routing goes by page index in onBack; otherwise,
		// including when no fragment was selected yet, the screen closes.
		if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {
			onBack();
		} else {
			finish();
			MyUtils.outActicity(this);
		}
	}

	@Override
	public void onAction(Object id, Integer ShowInteger, Boolean falg) {
		// A negative index leaves showInteger unchanged. A null flag means validate (vasedata),
		// true means go forward or submit (nextView), and false means go back (onBack).
		if (ShowInteger >= 0) {
			showInteger = ShowInteger;
		}
		if (falg == null) {
			vasedata(id);
		} else {
			if (falg == true) {
				nextView(id);
			} else if (falg == false) {
				onBack();
			}
		}
	}

	@Override
	protected void onBack() {
		// From index 0 the activity closes. From any sub-page it marks the main page as selected
		// with index 0, re-registers the listener and calls BackFragment3 with the sub-page and
		// the main page. For example, showInteger 3 returns from fragmentEmailBind to fragmentSet.
		switch (showInteger) {
		case 0:
			finish();
			MyUtils.outActicity(MySetActivity.this);
			break;
		case 1:
			setSelectedFragment(fragmentSet, 0);
			fragmentSet.setActiontListener(this);
			MyUtils.BackFragment3(fragmentUpdatePwd, fragmentSet,
					MySetActivity.this);
			break;
		case 2:
			setSelectedFragment(fragmentSet, 0);
			fragmentSet.setActiontListener(this);
			MyUtils.BackFragment3(fragmentMobileBind, fragmentSet,
					MySetActivity.this);
			break;
		case 3:
			setSelectedFragment(fragmentSet, 0);
			fragmentSet.setActiontListener(this);
			MyUtils.BackFragment3(fragmentEmailBind, fragmentSet,
					MySetActivity.this);
			break;
		case 4:
			setSelectedFragment(fragmentSet, 0);
			fragmentSet.setActiontListener(this);
			MyUtils.BackFragment3(fragmentAboutMe, fragmentSet,
					MySetActivity.this);
			break;
		case 5:
			setSelectedFragment(fragmentSet, 0);
			fragmentSet.setActiontListener(this);
			MyUtils.BackFragment3(fragmentAdviseFeedback, fragmentSet,
					MySetActivity.this);
			break;
		case 6:
			setSelectedFragment(fragmentSet, 0);
			fragmentSet.setActiontListener(this);
			MyUtils.BackFragment3(fragmentSetMsg, fragmentSet,
					MySetActivity.this);
			break;
		default:
			break;
		}
	}

	/*
	 * 下一页的布局
	 */
	private void nextView(Object id) {
		// On the main page the id chooses which sub-page to open. Each choice builds a new
		// fragment, so its fields start empty, and registers this activity as its listener. On
		// sub-pages 1, 2, 3 and 5 the call submits to the server instead; pages 4 and 6 have no
		// submit branch.
		switch (showInteger) {
		case 0:
			// id must print as an integer, otherwise parseInt throws NumberFormatException.
			int which = Integer.parseInt(id.toString());
			switch (which) {
			case 1:
				fragmentUpdatePwd = new FragmentUpdatePwd();
				fragmentUpdatePwd.setActiontListener(this);
				MyUtils.showFragment3(fragmentSet, fragmentUpdatePwd,
						MySetActivity.this, R.id.fragmentMain);
				break;
			case 2:
				fragmentMobileBind = new FragmentMobileBind();
				fragmentMobileBind.setActiontListener(this);
				MyUtils.showFragment3(fragmentSet, fragmentMobileBind,
						MySetActivity.this, R.id.fragmentMain);
				break;
			case 3:
				fragmentEmailBind = new FragmentEmailBind();
				fragmentEmailBind.setActiontListener(this);
				MyUtils.showFragment3(fragmentSet, fragmentEmailBind,
						MySetActivity.this, R.id.fragmentMain);
				break;
			case 4:
				fragmentAboutMe = new FragmentAboutMe();
				fragmentAboutMe.setActiontListener(this);
				MyUtils.showFragment3(fragmentSet, fragmentAboutMe,
						MySetActivity.this, R.id.fragmentMain);
				break;
			case 5:
				fragmentAdviseFeedback = new FragmentAdviseFeedback();
				fragmentAdviseFeedback.setActiontListener(this);
				MyUtils.showFragment3(fragmentSet, fragmentAdviseFeedback,
						MySetActivity.this, R.id.fragmentMain);
				break;
			case 6:
				fragmentSetMsg = new FragmentSetMsg();
				fragmentSetMsg.setActiontListener(this);
				MyUtils.showFragment3(fragmentSet, fragmentSetMsg,
						MySetActivity.this, R.id.fragmentMain);
				break;

			default:
				break;
			}
			break;
		case 1:
			// Tag 0 sends whatever is in the shared map. On success postCallBack reads "newpass"
			// from that map, so the key must still be there when the response arrives.
			MyHttpUtils
					.postResult(
							SURL
									+ "doctor/changepwd?token="
									+ STOKEN,
							MySetActivity.this, 0, Constant.getPatamterMap());
			break;
		case 2:
			// Tags 3 and 4 send the new mobile number or email address carried in id. On success,
			// tag 4 reads the address back from Constant.map under "value".
			MyHttpUtils
					.postResult(
							SURL
									+ "doctor/update?token="
									+ STOKEN,
							MySetActivity.this, 3,
							Constant.getRequest(Constant.getParamter("mobile",
									id.toString())));
			break;
		case 3:
			MyHttpUtils
					.postResult(
							SURL
									+ "doctor/update?token="
									+ STOKEN,
							MySetActivity.this, 4,
							Constant.getRequest(Constant.getParamter("email",
									id.toString())));
			break;
		// Tag 5 sends the feedback parameters held in the shared map.
		case 5:
			MyHttpUtils.postResult(SURL + "feedback?token=" + STOKEN,
					MySetActivity.this, 5, Constant.getPatamterMap());
			break;
		default:
			break;
		}
	}

	/*
	 * 验证数据
	 */
	private void vasedata(Object id) {
		// On the main page a validate action means a logout request. On the mobile page, id 0 asks
		// the server to send a code (POST tag 1) and id 1 checks whether the number is already
		// registered (GET tag 2).
		switch (showInteger) {
		case 0:
			showExit();
			break;
		case 2:
			int type = Integer.parseInt(id.toString());
			if (type == 0) {
				MyHttpUtils.postResult(SURL + "send?token="
						+ STOKEN, MySetActivity.this, 1,
						Constant.getPatamterMap());
			} else if (type == 1) {
				// Xphone is filled in by the tag 1 success branch, so the check is made for the
				// number that the code was sent to.
				MyHttpUtils.getResult(SURL + "verify/exist?token="
						+ STOKEN + "&mobile="
						+ fragmentMobileBind.Xphone + "&usertype=1",
						MySetActivity.this, 2);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 退出登录判断
	 */
	public void showExit() {
		MyAlertDialog dialog = new MyAlertDialog(MySetActivity.this,
				R.style.mystyle, getString(R.string.app_exit_dialog_hint));
		dialog.show();
		dialog.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only which == 1 logs out, and the dialog is dismissed whatever button was
				// pressed.
				if (which == 1) {
					exituser();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 退出登录
	 */
	private void exituser() {
		// Clearing first leaves only userid and the push client id in the logout request.
		Constant.map.clear();
		Constant.map.put("userid", userid);
		Constant.map.put("clientid", PushManager.getInstance().getClientid(this));
		MyHttpUtils.postResult(SURL + "doctor/exit?token="
				+ STOKEN, MySetActivity.this, 6,
				Constant.getPatamterMap());
		// Local login data, the cached doctor and notifications are cleared and the login screen
		// opens straight after posting, without waiting for the response. The tag 6 reply only
		// stops MessageService. EventBus then posts 0 to its subscribers.
		Shared.clearPreference(getApplicationContext());// 清除登录数据
		DataManger.doctor = null;
		YangService.clearAllNotify();// 清理通知
		Intent intent = new Intent(MySetActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
		MyUtils.outActicity(MySetActivity.this);
		EventBus.getDefault().post(0);
	}

	@Override
	public void setSelectedFragment(HandledFragment selectedFragment,
			Integer selected) {
		// Records both the page index used by onBack and the fragment asked first on a back press.
		this.showInteger = selected;
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void postCallBack(String jsonStr, int tag) {
		try {
			// A null response means no reply arrived; the password page also gets setButton
			// called.
			if (jsonStr == null) {
				showToast(R.string.network, Toast.LENGTH_SHORT);
				if (tag == 0) {
					fragmentUpdatePwd.setButton();
				}
			} else {
				JSONObject JSO = new JSONObject(jsonStr);
				switch (tag) {
				case 0:
					// In every branch errcode 0 means success and any other value shows a failure
					// toast.
					int errcode0 = JSO.getInt("errcode");
					if (errcode0 == 0) {
						// The new password is read from Constant.map here, before the clear at the
						// end of this method removes it.
						Shared.savePWd(getApplicationContext(),
								Constant.map.get("newpass"));// 修改成功，存储最新的密码
						showToast(R.string.change_pwd_sucsseful, Toast.LENGTH_SHORT);
						MyUtils.BackFragment3(fragmentUpdatePwd, fragmentSet,
								MySetActivity.this);
					} else {
						showToast(R.string.change_pwd_fail, Toast.LENGTH_SHORT);
					}
					break;
				case 1:
					int errcode1 = JSO.getInt("errcode");
					if (errcode1 == 0) {
						// Stores the code returned by the server and fixes the typed number,
						// trimmed, as Xphone for the later existence check and update.
						fragmentMobileBind.responecode = JSO.getString("code");// 服务器返回的验证码
						fragmentMobileBind.Xphone = fragmentMobileBind.editXPhone.getText().toString().trim();// 新的手机号码
						showToast(R.string.my_phone_update_code, Toast.LENGTH_SHORT);
					} else {
						showToast(R.string.register_code_false, Toast.LENGTH_SHORT);
					}
					break;
				case 3:
					int errcode3 = JSO.getInt("errcode");
					if (errcode3 == 0) {
						// 修改原本的信息
						DataManger.doctor.setMobile(fragmentMobileBind.Xphone);
						Shared.savePhone(getApplicationContext(), fragmentMobileBind.Xphone);
						showToast(R.string.my_edit_phone_ok, Toast.LENGTH_SHORT);
						MyUtils.BackFragment3(fragmentMobileBind, fragmentSet,
								MySetActivity.this);
						fragmentSet.dataPhone
								.setText(fragmentMobileBind.Xphone);
					} else {
						showToast(R.string.my_edit_phone_failes, Toast.LENGTH_SHORT);
					}
					break;
				case 4:
					int errcode4 = JSO.getInt("errcode");
					if (errcode4 == 0) {
						// 修改成功
						DataManger.doctor.setEmail(Constant.map.get("value"));
						showToast(getResources().getString(R.string.email)
								+ getResources().getString(R.string.update)
								+ getResources().getString(R.string.succeed),
								Toast.LENGTH_SHORT);
						MyUtils.BackFragment3(fragmentEmailBind, fragmentSet,
								MySetActivity.this);
						fragmentSet.dataEamil.setText(Constant.map
								.get("value"));
					} else {
						showToast(R.string.my_edit_email_err, Toast.LENGTH_SHORT);
					}
					break;
				case 5:
					int errcode5 = JSO.getInt("errcode");
					if (errcode5 == 0) {
						showToast(R.string.my_brief_feedback, Toast.LENGTH_LONG);
						// The feedback text is emptied before returning to the main page.
						fragmentAdviseFeedback.editText.setText("");
						MyUtils.BackFragment3(fragmentAdviseFeedback,
								fragmentSet, MySetActivity.this);
					} else {
						showToast(R.string.error, Toast.LENGTH_LONG);
					}
					break;
				case 6:
					int errcode6 = JSO.getInt("errcode");
					if (errcode6 == 0) {
						// Logout succeeded on the server, so the message service is stopped.
						stopService(new Intent(MySetActivity.this,
								MessageService.class));
						showToast(getString(R.string.log_for)
								+ getString(R.string.succeed), 0);
					}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			// Parse errors are only printed; the map is still cleared below.
			e.printStackTrace();
		}
		// Runs after every POST response, success, failure or parse error, so the next request
		// starts with an empty map.
		Constant.map.clear();
	}

	@Override
	public void getCallBack(String jsonStr, int tag) {
		switch (tag) {
		case 2:
			try {
				System.out.println("验证手机号是否已注册" + jsonStr);
				if (jsonStr == null) {
					showToast(R.string.network, Toast.LENGTH_SHORT);
				} else {
					JSONObject JSO = new JSONObject(jsonStr);
					// An "exist" value of "0" sets isExist true. Any other value sets it false and
					// shows the verification toast.
					if (JSO.getString("exist").equals("0")) {
						fragmentMobileBind.isExist = true;
					} else {
						fragmentMobileBind.isExist = false;
						showToast(R.string.my_edit_phone_yanzheng, Toast.LENGTH_SHORT);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
