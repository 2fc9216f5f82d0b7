// Stand-in for SmartAndroid's tools.AssistTool: preferences in the file named by the static userinfo field, toasts, keyboard, dp.
package com.tandong.sa.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class AssistTool {
	public static String userinfo = "userinfo";
	private final Context context;

	public AssistTool(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(userinfo, Context.MODE_PRIVATE);
	}

	public String getPreferenceString(String key) {
		return prefs().getString(key, null);
	}

	public long getPreferenceLong(String key) {
		return prefs().getLong(key, 0);
	}

	public boolean getPreferenceBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public void savePreferenceString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void savePreferenceLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public void savePreferenceBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public void deleteKey(String key) {
		prefs().edit().remove(key).commit();
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public void showToast(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public void showToast(int resId, int duration) {
		showToast(context.getString(resId), duration);
	}

	public void hideSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
