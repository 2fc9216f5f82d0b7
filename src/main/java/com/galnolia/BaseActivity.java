/*
 * Adds to BaseTwoActivity a mobile-number pattern, a reference to the inflated content view, a
 * dp-to-pixel helper and a dialog that offers to call the support number. setContentView inflates
 * the layout itself so its root stays reachable through view.
 */
package com.galnolia;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.galnolia.view.ActionSheetDialog;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 基础Activity
 * 在BaseTwoActivity之上：手机号校验、当前内容视图、客服电话
 */
public class BaseActivity extends BaseTwoActivity {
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

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent means layout parameters on the layout's root element are
		// not applied.
		view = LayoutInflater.from(this).inflate(layoutResID, null);
		super.setContentView(view);
	}

	public int dp2px(int dp) {
		// Scales by screen density, so 10 dp on a density-3.0 screen gives 30 px; the cast drops
		// any fraction.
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
				// The CALL action dials at once and needs the call-phone permission; the number is
				// the same string resource shown as the sheet item.
				Intent dialogIntent = new Intent("android.intent.action.CALL");
				dialogIntent.setData(Uri.parse("tel:" + getString(R.string.my_rengzheng_kefu_phone)));
				startActivity(dialogIntent);
			}
		});
		dialog.show();
	}
}
