// Stand-in for SmartAndroid's sql.util.Log: forwards to android.util.Log.
package com.tandong.sa.sql.util;

public final class Log {
	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}
}
