// Stand-in for okhttputils 2.x RequestCall: per-call timeouts, asynchronous execute with main-thread callbacks, cancel.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;
	private long connTimeOut;
	private long readTimeOut;
	private long writeTimeOut;
	private Call call;

	public RequestCall(Request request) {
		this.request = request;
	}

	public RequestCall connTimeOut(long ms) {
		connTimeOut = ms;
		return this;
	}

	public RequestCall readTimeOut(long ms) {
		readTimeOut = ms;
		return this;
	}

	public RequestCall writeTimeOut(long ms) {
		writeTimeOut = ms;
		return this;
	}

	/**
	 * No onBefore or onAfter hooks run here, unlike okhttputils; the callback sees only parse,
	 * then onResponse or onError.
	 */
	public <T> void execute(final Callback<T> callback) {
		OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
		if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
			OkHttpClient.Builder b = client.newBuilder();
			if (connTimeOut > 0) {
				b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
			}
			if (readTimeOut > 0) {
				b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
			}
			if (writeTimeOut > 0) {
				b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
			}
			client = b.build();
		}
		call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				fail(c, callback, e);
			}

			@Override
			public void onResponse(Call c, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final T result = callback.parse(response);
					OkHttpUtils.runOnMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result);
						}
					});
				} catch (Exception e) {
					fail(c, callback, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private void fail(Call c, final Callback<?> callback, final Exception e) {
		// Cancelled calls get no onError here, unlike okhttputils, which reports their failure.
		if (!c.isCanceled()) {
			OkHttpUtils.runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onError(request, e);
				}
			});
		}
	}

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}
}
