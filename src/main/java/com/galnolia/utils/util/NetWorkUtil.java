/*
 * Reports which network link is up by reading the wifi and mobile states from ConnectivityManager.
 * It returns 2 when only wifi is connected, 1 when only mobile is connected, and 0 when neither or
 * both are.
 */
package com.galnolia.utils.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络使用类
 */
public class NetWorkUtil {
	/**
	 * 检测网络状况
	 * 
	 * @param context
	 *            上下文信息
	 * @return 0 表示手机与wifi都没有网络或同时连接 1表示手机 2表示wifi
	 */
	public static int checkNetworkInfo(Context context)
	{
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检测wifi连接（没有该网卡的设备视为未连接）
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
		// 检测手机连接
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
		/* 判断 是否只有手机连接上 */
		if ((wifi == null) || (mobile == null)
				|| (NetworkInfo.State.CONNECTED == wifi) || (NetworkInfo.State.CONNECTED != mobile))
		{
			/* 只连接wifi */
			if ((wifi != null) && (mobile != null)
					&& (NetworkInfo.State.CONNECTED == wifi) && (NetworkInfo.State.CONNECTED != mobile))
			{
				return 2;
			}
			// Example: with both connected, wifi passes the outer test but mobile fails the inner
			// one, so 0. With neither connected, the outer test passes on mobile and the inner one
			// fails on wifi, so 0 again.
			return 0;
		}
		/* 只连接 手机 */
		return 1;
	}



}
