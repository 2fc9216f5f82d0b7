/*
 * Shows text passed in the "text" extra in a large view with emoticons converted, and closes with
 * a fade and zoom animation on a tap on the window or on the container, or on a back press.
 */
package com.galnolia.activity.Multimedia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.utils.expressionutils.EmoticonsUtils;

/**
 * 放大查看文本的功能
 */
public class TextBigActivty extends BaseTwoActivity {

	TextView textView;
	CharSequence text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_big);
		textView = (TextView) findViewById(R.id.text_big);
		text = getIntent().getCharSequenceExtra("text");
		// The plain text is set first, then replaced by the version from convertExpression, which
		// also receives the TextView.
		textView.setText(text);
		textView.setText(EmoticonsUtils.convertExpression(TextBigActivty.this,
				textView, text.toString()));
		getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.alphain, R.anim.zoomout);
			}
		});
		findViewById(R.id.text_par).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.alphain, R.anim.zoomout);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event acts, so holding back does not call finish repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.alphain, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

}
