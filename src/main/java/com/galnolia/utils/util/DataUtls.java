/*
 * Unwraps server responses whose data sits in a results field, and turns null text into an empty
 * string.
 */
package com.galnolia.utils.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据的处理
 */
public class DataUtls {

	/** 包装返回中数据所在的字段 */
	private static final String RESULTS = "results";

	/**
	 * 取出返回的数据：{"errcode":0,"results":...} 中的 results；没有包装的数组或对象原样返回
	 */
	public static String getResults(String json) {
		String body = json.trim();
		// Example: {"errcode":0,"results":[1,2]} returns [1,2]; a bare array, a missing or
		// JSON-null results field, or unparsable text returns the original string untrimmed.
		if (body.startsWith("{")) {
			try {
				Object results = new JSONObject(body).opt(RESULTS);
				if (results != null && results != JSONObject.NULL) {
					return results.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 显示用的文字，空值为空字符串；其中的链接由页面另行加上点击
	 */
	public static String MatchUrl(String text) {
		return text == null ? "" : text;
	}
}
