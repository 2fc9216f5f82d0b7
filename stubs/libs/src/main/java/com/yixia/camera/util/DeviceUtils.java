// Stand-in for the Yixia SDK's DeviceUtils.
package com.yixia.camera.util;

import android.os.Build;

public class DeviceUtils {

	public static boolean isZte() {
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zte");
	}
}
