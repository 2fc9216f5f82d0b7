// Stands in for the emoticon keyboard's EmoticonsRexgexUtils: draws each known "[tag]" in a text as its emoticon.
package com.keyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.keyboard.db.DBHelper;
import com.keyboard.utils.imageloader.ImageBase;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsRexgexUtils {
	private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** tag -> icon URI, for tags found in the database */
	private static final Map<String, String> URIS = new HashMap<String, String>();

	/**
	 * Puts an image span over each tag of content in ssb (content's text at the same offsets). width/height in px;
	 * a value of 0 or less means the text view's line height.
	 */
	public static void setTextFace(Context context, TextView tv, String content, SpannableStringBuilder ssb, int width,
			int height) {
		if (content == null) {
			return;
		}
		Matcher m = TAG.matcher(content);
		DBHelper db = null;
		try {
			while (m.find()) {
				String uri;
				synchronized (URIS) {
					uri = URIS.get(m.group());
				}
				if (uri == null) {
					if (db == null) {
						db = new DBHelper(context);
					}
					uri = db.queryEmoticonBean1(m.group());
					if (uri == null) {
						continue;
					}
					synchronized (URIS) {
						URIS.put(m.group(), uri);
					}
				}
				Bitmap bitmap = ImageBase.decode(context, uri);
				if (bitmap == null) {
					continue;
				}
				int size = tv != null ? tv.getLineHeight() : bitmap.getHeight();
				BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
				d.setBounds(0, 0, width > 0 ? width : size, height > 0 ? height : size);
				ssb.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} finally {
			if (db != null) {
				db.cleanup();
			}
		}
	}
}
