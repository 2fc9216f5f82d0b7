/*
 * Starts YangService with an explicit intent whenever this receiver gets a broadcast; the comment
 * on onReceive marks it as the start-on-boot path.
 */
package com.galnolia.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnolia.service.YangService;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { // 开机自动启动服务
		intent.putExtra("flag", true);
		Intent serviceIntent = new Intent(context, YangService.class);
		context.startService(serviceIntent);
	}
}
