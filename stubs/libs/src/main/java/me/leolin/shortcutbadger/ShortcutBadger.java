// Stand-in for ShortcutBadger (launcher icon badge): there is no launcher here to draw one, so nothing is shown.
package me.leolin.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {
	private static final ShortcutBadger NONE = new ShortcutBadger();

	private ShortcutBadger() {
	}

	public static ShortcutBadger with(Context context) {
		return NONE;
	}

	public void count(int badgeCount) {
	}

	public void remove() {
	}
}
