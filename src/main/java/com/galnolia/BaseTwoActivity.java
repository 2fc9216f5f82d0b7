/*
 * Base activity that registers three broadcast receivers in onCreate, loads the "perfect" value
 * and the user id from preferences through AssistTool, and caches the input method manager.
 * onDestroy unregisters the receivers, drops the activity from IYiApplcation's lists and clears
 * the image memory cache. The data receiver reloads "perfect" whenever DataManger.ACTION_NAME is
 * broadcast. The home-key receiver frees memory and sets YangService.flag, which onRestart sets
 * back to false. userid is static, so every instance shares it, and touch dispatch drops a press
 * that MyUtils reports as a fast repeat.
 */
package com.galnolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.galnolia.broad.ExitAppReceiver;
import com.galnolia.data.DataManger;
import com.galnolia.service.YangService;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.tools.AssistTool;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 带title_bar的基础Activity
 * 公共部分
 */
public class BaseTwoActivity extends SmartFragmentActivity {
	/**
	 * Action that exitReceiver is registered for in every instance, so one broadcast with it
	 * reaches all live subclasses at once.
	 */
	protected static final String EXIT_APP_ACTION = "com.galnolia.exit_app";
	public InputMethodManager imm;
	private SharedPreferences preferences;
	private ExitAppReceiver exitReceiver = new ExitAppReceiver();
	protected AssistTool assistTool;
	/**
	 * Cached long preference, reloaded in onCreate, on each DataManger.ACTION_NAME broadcast, and
	 * in onRestart when userid is empty.
	 */
	protected long perfect;
	/**
	 * Per instance: each activity registers its own data receiver and unregisters it in onDestroy.
	 */
	private boolean registerFlag = false;
	/**
	 * Static, so all activities share one value; each onCreate overwrites it, while onRestart
	 * reloads it only when it is null or empty.
	 */
	protected static String userid;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DataManger.ACTION_NAME)) {
				perfect = assistTool.getPreferenceLong("perfect");
			}
		}
	};
	//监听Home键，长按Home键

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

		String SYSTEM_REASON = "reason";

		String SYSTEM_HOME_KEY = "homekey";//home key

		String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

		@Override

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				String reason = intent.getStringExtra(SYSTEM_REASON);

				// On a home press, decoded images are freed, a garbage collection is requested and
				// YangService.flag is set; onRestart resets the flag to false.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					ImageLoader.getInstance().clearMemoryCache();//home key
					System.gc();
					YangService.flag = true;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

					//long press home key or activity switch

				}

			}

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();

		registerExitReceiver();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Read only in the fallbacks below, as the source for an int-typed "perfect".
		preferences = getApplicationContext().getSharedPreferences("iyi", Context.MODE_APPEND);
		assistTool = new AssistTool(
				getApplicationContext());
		assistTool.userinfo = "iyi";
		// If reading "perfect" as a long throws, the catch reads it as an int (-1 when absent),
		// saves that back as a long through assistTool and reads it again.
		try {
			perfect = assistTool.getPreferenceLong("perfect");
		}catch(Exception e){
			e.printStackTrace();
			assistTool.savePreferenceLong("perfect",preferences.getInt("perfect",-1));
			perfect = assistTool.getPreferenceLong("perfect");
		}
		userid=assistTool.getPreferenceString("userid");

	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInput() {
		// With no focused view, or one not attached to a window, there is nothing to hide;
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void registerExitReceiver() {
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction(EXIT_APP_ACTION);
		// Both receivers are unregistered in onDestroy, and unregistering a receiver that was
		// never registered throws IllegalArgumentException, so this must run in onCreate first.
		registerReceiver(exitReceiver, exitFilter);
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void unRegisterExitReceiver() {
		unregisterReceiver(exitReceiver);
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	/**
	 * Empty hook; subclasses may override it.
	 */
	protected void onBack() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterExitReceiver();
		unRegisterBoradcastReceiver();
		// removeActivity removes every copy of this activity from both lists in IYiApplcation.
		IYiApplcation.getInstance().removeActivity(this);
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			// A down event during a fast repeat is consumed here and never passed to super, so the
			// views do not see the press start.
			case MotionEvent.ACTION_DOWN:
				if (MyUtils.isFastDoubleClick())
					return true;
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void registerBoradcastReceiver() {
		// Guarded by the flag, so this instance registers mBroadcastReceiver once.
		if (!registerFlag) {
			registerFlag = true;
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(DataManger.ACTION_NAME);
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	private void unRegisterBoradcastReceiver() {
		// Unregisters only what this instance registered.
		if (registerFlag)
			unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the foreground clears the launcher badge count and icon and undoes the
		// home-key flag.
		YangService.badgeCount=0;
		ShortcutBadger.with(getApplicationContext()).remove();
		YangService.flag= false;
		// Same fallback read as in onCreate, run only when no user id is cached yet.
		if (userid == null || userid.equals("")) {
			assistTool.userinfo = "iyi";
			try {
				perfect = assistTool.getPreferenceLong("perfect");
			}catch(Exception e){
				e.printStackTrace();
				assistTool.savePreferenceLong("perfect",preferences.getInt("perfect",-1));
				perfect = assistTool.getPreferenceLong("perfect");
			}
			userid=assistTool.getPreferenceString("userid");
		}
	}
}
