/*
 * Serves as a base for fragments: on creation it builds an AssistTool, copies the current doctor's
 * user id and the stored "perfect" value into static fields shared by every instance, and
 * registers a broadcast receiver on the host activity. When a broadcast with
 * DataManger.ACTION_NAME arrives, the receiver reloads "perfect" from preferences, and onDestroy
 * removes the receiver again. It also offers a one-item action sheet that dials the service phone
 * number.
 */
package com.galnolia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.view.ActionSheetDialog;
import com.tandong.sa.tools.AssistTool;

public class BaseFragemnt extends Fragment {
	public static final int RESULT_LOAD_IMAGE = 1;
	public static long perfect;// 认证状态
	protected String path;
	protected static String userid = "";
	protected AssistTool assistTool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the application context rather than the activity; userinfo is set before any
		// preference read below.
		assistTool = new AssistTool(getActivity().getApplicationContext());
		assistTool.userinfo = "iyi";
		userid = DataManger.doctor.getUserid();
		try {
			// A failed read is only printed, leaving perfect at its previous value, which is 0 on
			// first use.
			perfect = assistTool.getPreferenceLong("perfect");
		} catch (Exception e) {
			e.printStackTrace();
		}
		registerBoradcastReceiver();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void showDialogPhone() {
		ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.addSheetItem(getString(R.string.my_rengzheng_kefu_phone), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				callphone(getString(R.string.my_rengzheng_kefu_phone));
			}
		});
		dialog.show();
	}

	public void callphone(String phone) {
		Intent dialogIntent = new Intent("android.intent.action.CALL");
		dialogIntent.setData(Uri.parse("tel:" + phone));
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; any result
		// comes back under request code 2.
		startActivityForResult(dialogIntent, 2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must stay paired with the registration in onCreate, because unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		unRegisterBoradcastReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DataManger.ACTION_NAME)) {
				perfect = assistTool.getPreferenceLong("perfect");
			}
		}
	};

	/**
	 * 动态注册广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(DataManger.ACTION_NAME);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	// 注销广播
	private void unRegisterBoradcastReceiver() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
