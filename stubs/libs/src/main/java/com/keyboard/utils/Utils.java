// Stands in for the emoticon keyboard's Utils: the "database seeded" flags, kept in SharedPreferences.
package com.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("emoticon_keyboard", Context.MODE_PRIVATE);
	}

	public static boolean isInitEmojiDb(Context context) {
		return prefs(context).getBoolean("init_emoji_db", false);
	}

	public static void setIsInitEmojiDb(Context context, boolean done) {
		prefs(context).edit().putBoolean("init_emoji_db", done).commit();
	}

	public static void setIsInitDb(Context context, boolean done) {
		prefs(context).edit().putBoolean("init_db", done).commit();
	}
}
