// Stands in for the emoticon keyboard's MediaManager: one shared MediaPlayer for voice messages.
package com.keyboard.voice;

import android.media.MediaPlayer;

public class MediaManager {
	private static MediaPlayer player;
	/** The file last started. */
	public static String filePath;
	public static boolean isPlay;

	public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletion) {
		if (player == null) {
			player = new MediaPlayer();
		} else {
			player.reset();
		}
		try {
			player.setOnCompletionListener(onCompletion);
			player.setDataSource(path);
			player.prepare();
			player.start();
			filePath = path;
			isPlay = true;
		} catch (Exception e) {
			release();
		}
	}

	public static boolean isPlaying() {
		return player != null && isPlay;
	}

	public static void pause() {
		if (isPlaying()) {
			player.pause();
		}
		isPlay = false;
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		isPlay = false;
	}
}
