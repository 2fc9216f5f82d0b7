// Stand-in for the Yixia SDK's Log: android.util.Log while VCamera's debug mode is on.
package com.yixia.camera.util;

import com.yixia.camera.VCamera;

public class Log {

	public static void i(String tag, String msg) {
		if (VCamera.isDebugMode()) {
			android.util.Log.i(tag, msg);
		}
	}
}
