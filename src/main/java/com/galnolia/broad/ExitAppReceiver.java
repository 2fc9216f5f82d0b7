/*
 * Closes the Activity that registered this receiver when the broadcast arrives. Any other kind of
 * Context is ignored.
 */
package com.galnolia.broad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 退出应用：每个页面注册一个，收到"com.galnolia.exit_app"广播时关闭注册它的页面
 */
public class ExitAppReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
