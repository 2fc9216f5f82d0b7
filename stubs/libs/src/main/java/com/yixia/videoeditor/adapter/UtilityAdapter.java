// Stand-in for the Yixia SDK's FFmpeg bridge: there is no FFmpeg here. Video info is read with
// MediaMetadataRetriever; a run copies the "-i" input file to the command's last argument (the output) unchanged
// instead of transcoding it.
package com.yixia.videoeditor.adapter;

import android.media.MediaMetadataRetriever;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityAdapter {
	private static volatile boolean running;
	private static volatile boolean killed;

	/** Returns 0 when the output was written. An argument in double quotes may hold spaces, as FFmpeg's command line takes it. */
	public static int FFmpegRun(String tag, String command) {
		List<String> args = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
		while (m.find()) {
			args.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		int i = args.indexOf("-i");
		if (i < 0 || i + 2 >= args.size()) {
			return -1;
		}
		killed = false;
		running = true;
		try (InputStream in = new FileInputStream(args.get(i + 1));
				OutputStream out = new FileOutputStream(args.get(args.size() - 1))) {
			byte[] buf = new byte[64 * 1024];
			for (int n; (n = in.read(buf)) > 0;) {
				if (killed) {
					return 1;
				}
				out.write(buf, 0, n);
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			running = false;
		}
	}

	public static void FFmpegKill(String tag) {
		killed = running;
	}

	public static boolean FFmpegIsRunning(String tag) {
		return running;
	}

	/** {"file", "duration" (seconds), "width", "height"}; 0 where the file can't be read. */
	public static String FFmpegVideoGetInfo(String path) {
		JSONObject info = new JSONObject();
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			info.put("file", path);
			info.put("duration", 0);
			info.put("width", 0);
			info.put("height", 0);
			r.setDataSource(path);
			info.put("duration", number(r, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0);
			info.put("width", number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			info.put("height", number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (JSONException | RuntimeException e) {
			// unreadable file: the zeros stay
		} finally {
			try {
				r.release();
			} catch (IOException | RuntimeException ignored) {
				// nothing held
			}
		}
		return info.toString();
	}

	private static long number(MediaMetadataRetriever r, int key) {
		String v = r.extractMetadata(key);
		return v == null ? 0 : Long.parseLong(v.trim());
	}
}
