/*
 * Keeps one OSS client in a static field, shared by every caller, plus the bucket name and a
 * helper that maps an object key to its URL. Callers take the singleton and then call
 * getOSSClient. Only the first call builds the client, and only the application context of the
 * Context passed is kept.
 */
package com.galnolia.data;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

import java.util.Collections;

/**
 * 阿里云OSS服务：上传用的客户端、存储空间名，以及对象key对应的访问地址
 */
public class OSSService {
	/** OSS 服务地址（指向服务端），对象地址为 http://存储空间.oss.sampleapp.example/key */
	private static final String ENDPOINT = "http://oss.sampleapp.example";
	/** 存储空间名（SDK只接受3-63位小写字母、数字或短横线），其自有域名 b.oss.sampleapp.example 也指向它 */
	private static final String BUCKET = "sampleapp";
	private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
	private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

	private static OSSService instance;
	private static OSS oss;

	public static OSSService getInstance() {
		if (instance == null) {
			instance = new OSSService();
		}
		return instance;
	}

	/**
	 * Builds the client on the first call and returns that same client afterwards, so a Context
	 * passed on later calls is not used.
	 */
	public synchronized OSS getOSSClient(Context context) {
		if (oss == null) {
			ClientConfiguration conf = new ClientConfiguration();
			// 自有域名不是OSS官方域名，列入排除表后请求才以“存储空间.域名”访问
			conf.setCustomCnameExcludeList(Collections.singletonList(ENDPOINT));
			oss = new OSSClient(context.getApplicationContext(), ENDPOINT,
					new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
		}
		return oss;
	}

	public String getBucket() {
		return BUCKET;
	}

	/**
	 * 对象key转为访问地址；已是网络地址的原样返回
	 */
	public String getImageUrl(String key) {
		// A null key and full http or https addresses pass through unchanged, so values that are
		// already URLs need no conversion.
		if (key == null || key.startsWith("http://") || key.startsWith("https://")) {
			return key;
		}
		// Puts the bucket name and a dot right after "://" and then appends "/" and the key; the
		// key "a.jpg" becomes the endpoint with "sampleapp." after the scheme, followed by
		// "/a.jpg".
		return ENDPOINT.replace("://", "://" + BUCKET + ".") + "/" + key;
	}
}
