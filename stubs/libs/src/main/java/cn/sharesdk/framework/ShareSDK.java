// Stand-in for ShareSDK (cn.sharesdk): hands out platforms whose share is checked and reported, never sent.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to set up: the stand-in has no configuration or network. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
