/*
 * Forwards pass-through push messages. The payload bytes are decoded with the platform default
 * charset and posted as a String on the default EventBus.
 */
package com.galnolia.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.tandong.sa.eventbus.EventBus;

/**
 * 个推透传消息接收：把推送的JSON内容以String发到EventBus，由YangService处理
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Intents with no extras, or with any other push action, are dropped.
		if (bundle != null && bundle.getInt("action") == PushConsts.GET_MSG_DATA) {
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				EventBus.getDefault().post(new String(payload));
			}
		}
	}
}
