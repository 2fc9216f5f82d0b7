// Stand-in for the Yixia VCamera SDK: there is no camera engine; it keeps the video cache folder (as a prefix
// ending in "/") and the debug switch that com.yixia.camera.util.Log follows.
package com.yixia.camera;

import android.content.Context;

import java.io.File;

public class VCamera {
	private static String videoCachePath;
	private static boolean debug;

	public static void setVideoCachePath(String path) {
		videoCachePath = path.endsWith("/") ? path : path + "/";
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static boolean isDebugMode() {
		return debug;
	}

	public static void initialize(Context context) {
		if (videoCachePath != null) {
			new File(videoCachePath).mkdirs();
		}
	}
}
