// Stand-in for the Getui push SDK's PushManager: instead of Getui's servers it polls the stand-in server about once
// a second for this client's payloads and hands each to the app as the SDK does, in a broadcast to the app itself
// ("action" = GET_MSG_DATA, "payload" = the JSON as UTF-8 bytes). The client id is made once and kept.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class PushManager {
	private static final String POLL_URL = "http://push.sampleapp.example/push/poll?clientid=";
	private static final String ACTION = "com.igexin.sdk.action.PUSH_MESSAGE";
	private static final PushManager INSTANCE = new PushManager();
	private volatile Thread poller;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized String getClientid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
		String id = prefs.getString("clientid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", id).commit();
		}
		return id;
	}

	public synchronized void initialize(Context context) {
		if (poller != null) {
			return;
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final String url = POLL_URL + getClientid(app);
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (Thread.currentThread() == poller) {
					poll(app, url);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "getui-standin-poll");
		poller.setDaemon(true);
		poller.start();
	}

	public boolean isPushTurnedOn(Context context) {
		return poller != null;
	}

	public synchronized void stopService(Context context) {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private static void poll(final Context context, String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(3000);
			con.setReadTimeout(5000);
			if (con.getResponseCode() != 200) {
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = con.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONArray payloads = new JSONArray(body.toString("UTF-8"));
			Handler main = new Handler(Looper.getMainLooper());
			for (int i = 0; i < payloads.length(); i++) {
				final byte[] payload = payloads.get(i).toString().getBytes("UTF-8");
				main.post(new Runnable() {
					@Override
					public void run() {
						context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
								.putExtra("action", PushConsts.GET_MSG_DATA).putExtra("payload", payload));
					}
				});
			}
		} catch (Exception e) {
			// the server may be down: the next poll tries again
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
