/*
 * Holds one AsyncHttpClient shared by every caller, so all GET and POST requests go through the
 * same client and its settings. Each method returns at once and the result reaches the given
 * handler later.
 */
package com.galnolia.utils.net;

import com.tandong.sa.loopj.AsyncHttpClient;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.ResponseHandlerInterface;

/**
 * 全局唯一的网络请求客户端，所有页面的 get/post 以及文件下载都经过这里
 */
public class TwitterRestClient {

	/**
	 * Created when the class loads and never replaced.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, ResponseHandlerInterface responseHandler) {
		client.get(url, responseHandler);
	}

	public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(url, params, responseHandler);
	}
}
