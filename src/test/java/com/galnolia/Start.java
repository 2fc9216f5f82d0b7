/*
 * Starts the app from its launcher activity in Robolectric and keeps running it for start.seconds
 * (default 8). On each pass it runs the pending main-looper tasks and, whenever a new activity has
 * been started, prints the current screen and switches to the new one. When time runs out it
 * prints the screen it ended on. print() and texts() walk the window's views depth first and list
 * every visible non-empty text.
 */
package com.galnolia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app from its launcher activity in Robolectric, with the stand-in server running,
 * follows the screens it starts for a few seconds and prints the one it lands on. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The loop runs every 20 ms. Without idle(), posted work such as delayed screen changes
		// would never run.
		for (long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			// Activities started through the application are checked before those started by the
			// current screen.
			if (next == null) next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				print(screen);
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		print(screen);
	}

	static void print(Activity a) {
		StringBuilder sb = new StringBuilder("== screen: " + a.getClass().getName() + "\n");
		texts(a.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	static void texts(View v, StringBuilder sb) {
		// A view that is INVISIBLE or GONE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
