/*
 * Sends GET and POST requests through TwitterRestClient and passes the response text to a caller's
 * callback together with the caller's flag. Any failure, whatever the status code or body, reaches
 * the callback as a null result, so callers must check for null.
 */
package com.galnolia.utils.net;

import android.content.Context;

import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 带回调的请求工具：结果原样交给回调，网络失败时交回 null
 */
public class MyHttpUtils {

	public interface GetCallBack {
		/**
		 * flag is echoed back unchanged, so one callback can tell several requests apart.
		 */
		void getCallBack(String result, int flag);
	}

	public interface PostCallBack {
		void postCallBack(String result, int flag);
	}

	public static void getResult(String url, final GetCallBack callBack, final int flag) {
		TwitterRestClient.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				callBack.getCallBack(response, flag);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// The error body and status are dropped here; only null signals failure.
				callBack.getCallBack(null, flag);
			}
		});
	}

	public static void postResult(String url, final PostCallBack callBack, final int flag, RequestParams params) {
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				callBack.postCallBack(response, flag);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				callBack.postCallBack(null, flag);
			}
		});
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isConnected(Context context) {
		return MyUtils.isConn(context);
	}
}
