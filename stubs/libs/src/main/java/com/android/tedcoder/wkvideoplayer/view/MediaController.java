// Stand-in for SuperVideoPlayer's MediaController: a bar with close, the video's name and a full-screen switch.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * There is no play/pause button, seek bar or time text here, unlike the library's controller.
 */
public class MediaController extends LinearLayout {

	public enum PageType {
		EXPAND, SHRINK
	}

	final Button close;
	final TextView title;
	final Button switchPage;

	public MediaController(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		close = new Button(context);
		close.setText("关闭");
		title = new TextView(context);
		switchPage = new Button(context);
		addView(close);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(switchPage);
		setPageType(PageType.SHRINK);
	}

	void setPageType(PageType type) {
		switchPage.setText(type == PageType.EXPAND ? "退出全屏" : "全屏");
	}
}
