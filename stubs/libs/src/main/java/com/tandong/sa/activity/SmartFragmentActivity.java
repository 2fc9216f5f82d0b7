// Stand-in for SmartAndroid's activity.SmartFragmentActivity: a title-less FragmentActivity with toast, keyboard and navigation helpers.
package com.tandong.sa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tandong.sa.tools.AssistTool;

public class SmartFragmentActivity extends FragmentActivity {
	private AssistTool tool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	private AssistTool tool() {
		if (tool == null) {
			tool = new AssistTool(this);
		}
		return tool;
	}

	public void showToast(String text) {
		tool().showToast(text);
	}

	public void showToast(String text, int duration) {
		tool().showToast(text, duration);
	}

	public void showToast(int resId) {
		tool().showToast(resId, Toast.LENGTH_SHORT);
	}

	public void showToast(int resId, int duration) {
		tool().showToast(resId, duration);
	}

	public void hideSoftKeyboard(View view) {
		tool().hideSoftKeyboard(view);
	}

	public static void print(String msg) {
		Log.i("SmartAndroid", String.valueOf(msg));
	}

	public static int dip2px(Context context, float dp) {
		return AssistTool.dip2px(context, dp);
	}

	public void gotoActivity(Class<?> cls, boolean finish) {
		startActivity(new Intent(this, cls));
		if (finish) {
			finish();
		}
	}
}
