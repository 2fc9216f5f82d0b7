// Stand-in for okhttputils 2.x request builders (GET, and POST of form params): url, tag, params, build.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class OkHttpRequestBuilder {
	private final boolean post;
	private String url;
	private Object tag;
	private Map<String, String> params;

	public OkHttpRequestBuilder(boolean post) {
		this.post = post;
	}

	public OkHttpRequestBuilder url(String url) {
		this.url = url;
		return this;
	}

	public OkHttpRequestBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}

	public OkHttpRequestBuilder params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public RequestCall build() {
		Request.Builder builder = new Request.Builder().url(url).tag(tag);
		// GET ignores params here, unlike the library's GetBuilder, which appends them to the URL
		// as a query.
		if (post) {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.add(e.getKey(), e.getValue());
				}
			}
			builder.post(form.build());
		}
		return new RequestCall(builder.build());
	}
}
