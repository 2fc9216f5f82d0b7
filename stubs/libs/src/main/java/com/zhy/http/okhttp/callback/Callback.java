// Stand-in for okhttputils 2.x Callback: parse runs on the network thread, onError/onResponse on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
	public abstract T parse(Response response) throws Exception;

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);
}
