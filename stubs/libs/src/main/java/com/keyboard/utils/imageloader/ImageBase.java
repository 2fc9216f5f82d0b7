// Stands in for the emoticon keyboard's image loader: the URI schemes of emoticon icons and their decoding.
package com.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageBase {

	public enum Scheme {
		ASSETS("assets://"), DRAWABLE("drawable://"), FILE("file://");

		private final String prefix;

		Scheme(String prefix) {
			this.prefix = prefix;
		}

		public String toUri(String path) {
			return prefix + path;
		}

		private String crop(String uri) {
			return uri.substring(prefix.length());
		}
	}

	private ImageBase() {
	}

	/** The bitmap at this URI (one of the schemes or a plain path), or null if it can't be read. */
	public static Bitmap decode(Context context, String uri) {
		if (uri == null) {
			return null;
		}
		try (InputStream in = open(context, uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static InputStream open(Context context, String uri) throws IOException {
		if (uri.startsWith(Scheme.ASSETS.prefix)) {
			return context.getAssets().open(Scheme.ASSETS.crop(uri));
		}
		if (uri.startsWith(Scheme.DRAWABLE.prefix)) {
			int id = context.getResources().getIdentifier(Scheme.DRAWABLE.crop(uri), "drawable", context.getPackageName());
			return context.getResources().openRawResource(id);
		}
		return new FileInputStream(uri.startsWith(Scheme.FILE.prefix) ? Scheme.FILE.crop(uri) : uri);
	}
}
