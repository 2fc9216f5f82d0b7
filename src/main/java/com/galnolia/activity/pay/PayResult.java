/*
 * Splits a payment result string on semicolons and takes the text between "key={" and the final
 * "}" for resultStatus and result.
 */
package com.galnolia.activity.pay;

/**
 * 支付宝支付结果，解析 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; in the other
			// order it would be stored as result.
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		// An item without the braces yields an empty string, not null; resultStatus={ok} yields
		// "ok".
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
