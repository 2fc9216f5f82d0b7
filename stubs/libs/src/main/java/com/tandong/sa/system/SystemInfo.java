// Stand-in for SmartAndroid's system.SystemInfo: device description for error reports.
package com.tandong.sa.system;

import android.content.Context;
import android.os.Build;

public class SystemInfo {
	public SystemInfo(Context context) {
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
