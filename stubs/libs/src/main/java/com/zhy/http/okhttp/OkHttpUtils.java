// Stand-in for okhttputils 2.x (com.zhy) OkHttpUtils: GET/POST builders over one okhttp3 client, cancel by tag,
// callbacks delivered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static OkHttpUtils instance;
	private final OkHttpClient client = new OkHttpClient();

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static OkHttpRequestBuilder get() {
		return new OkHttpRequestBuilder(false);
	}

	public static OkHttpRequestBuilder post() {
		return new OkHttpRequestBuilder(true);
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public void cancelTag(Object tag) {
		List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
		calls.addAll(client.dispatcher().runningCalls());
		for (Call call : calls) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	public static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
