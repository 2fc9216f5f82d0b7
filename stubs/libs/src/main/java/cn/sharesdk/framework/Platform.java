// Stand-in for ShareSDK's Platform: there is no network or WeChat client here, so share() only checks the params
// and reports on the main thread: done when there is something to share (a URL for a web page, else a title or
// text), failed otherwise.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		final boolean ok = sp.shareType == SHARE_WEBPAGE ? !TextUtils.isEmpty(sp.url)
				: !TextUtils.isEmpty(sp.title) || !TextUtils.isEmpty(sp.text);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
				}
			}
		});
	}

	public static class ShareParams {
		int shareType;
		String title;
		String text;
		String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		/** The image would be fetched by the real SDK; the stand-in sends nothing. */
		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
