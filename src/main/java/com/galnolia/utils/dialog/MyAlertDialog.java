/*
 * A two-button alert Dialog that shows one message in black and reports cancel as 0 and confirm as
 * 1 to a DialogInterface.OnClickListener before dismissing. An optional tag of 0 or more switches
 * the buttons to the update_must and update_after labels, and a tag of 1 also hides cancel. show()
 * turns off cancelling, so only the buttons close it.
 */
package com.galnolia.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnolia.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {

	int layoutRes;// 布局文件

	Context context;

	private Button confirmBtn, cancelBtn;

	private String text;

	/**
	 * Stays -1 unless the four-argument constructor is used, and -1 keeps the layout's own button
	 * labels.
	 */
	private int tag = -1;

	private TextView textView;

	public MyAlertDialog(Context context, int theme, String title) {

		super(context, theme);

		this.context = context;

		this.layoutRes = R.layout.layout_alert_dialog;

		this.text = title;

	}

	public MyAlertDialog(Context context, int theme, String title, int tag) {

		super(context, theme);

		this.context = context;

		this.layoutRes = R.layout.layout_alert_dialog;

		this.text = title;

		this.tag = tag;
	}

	/**
	 * Uses the default dialog theme rather than a caller-given one; tag stays -1.
	 */
	public MyAlertDialog(Context context, String title) {
		super(context);

		this.context = context;

		this.layoutRes = R.layout.layout_alert_dialog;

		this.text = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutRes);

		confirmBtn = (Button) findViewById(R.id.confirm_btn);

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		textView = (TextView) findViewById(R.id.frragment_dialog_title);
		textView.setTextColor(context.getResources().getColor(R.color.black));

		textView.setText(text);
		// For example, tag 0 relabels both buttons and keeps cancel, while tag 1 relabels them and
		// then hides cancel below.
		if (tag > -1) {
			confirmBtn.setText(R.string.update_must);
			cancelBtn.setText(R.string.update_after);
		}

		confirmBtn.setTextColor(0xff258be3);

		cancelBtn.setTextColor(0xff258be3);

		confirmBtn.setOnClickListener(this);

		cancelBtn.setOnClickListener(this);
		if (tag == 1) {
			// This finds the same view already held in the cancelBtn field. Hiding it leaves
			// confirm as the only way to close the dialog.
			Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
			cancelBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_btn:
			// The listener is called before dismiss and must already be set, because there is no
			// null check.
			listener.onClick(this, 0);
			dismiss();
			break;
		case R.id.confirm_btn:
			listener.onClick(this, 1);
			dismiss();
			break;

		}

	}

	@Override
	public void show() {

		super.show();
		setCancelable(false);

	}

	private DialogInterface.OnClickListener listener;

	public void setListener(DialogInterface.OnClickListener listener) {

		this.listener = listener;

	}

}
