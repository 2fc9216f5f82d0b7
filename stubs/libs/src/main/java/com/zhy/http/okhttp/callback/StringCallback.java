// Stand-in for okhttputils 2.x StringCallback: the response body as a String.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
	@Override
	public String parse(Response response) throws Exception {
		return response.body().string();
	}
}
