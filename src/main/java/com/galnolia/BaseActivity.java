package com.galnolia;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galnolia.broad.ExitAppReceiver;
import com.galnolia.view.ActionSheetDialog;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.tools.AssistTool;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 基础Activity
 * 公共部分：用户id、偏好设置、手机号校验、内容视图、客服电话
 */
public class BaseActivity extends SmartFragmentActivity {
	protected static String userid;
	protected AssistTool assistTool;
	// 正则表达式，验证手机号是否正确
	public Pattern pattern = Pattern
			.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[^4,\\D])|(18[0,0-9]))\\d{8}$");
	/**
	 * 当前的内容视图，每次setContentView时更新
	 */
	public View view;
	/**
	 * 当前操作的文件（如待上传的图片）
	 */
	protected File file;
	protected boolean flag;
	private ExitAppReceiver exitReceiver = new ExitAppReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(exitReceiver, new IntentFilter(BaseTwoActivity.EXIT_APP_ACTION));
		assistTool = new AssistTool(getApplicationContext());
		assistTool.userinfo = "iyi";
		userid = assistTool.getPreferenceString("userid");
	}

	@Override
	public void setContentView(int layoutResID) {
		view = LayoutInflater.from(this).inflate(layoutResID, null);
		super.setContentView(view);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInput() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 拨打客服电话
	 */
	public void showDialogPhone() {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.addSheetItem(getString(R.string.my_rengzheng_kefu_phone), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent dialogIntent = new Intent("android.intent.action.CALL");
				dialogIntent.setData(Uri.parse("tel:" + getString(R.string.my_rengzheng_kefu_phone)));
				startActivity(dialogIntent);
			}
		});
		dialog.show();
	}
}
