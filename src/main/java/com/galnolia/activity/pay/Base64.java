/*
 * Decodes a standard-alphabet Base64 string to bytes with the platform decoder.
 */
package com.galnolia.activity.pay;

/**
 * 支付信息的 Base64 解码
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
