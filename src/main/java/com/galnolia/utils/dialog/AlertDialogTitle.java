/*
 * A two-button alert Dialog that shows a message and, when one is given, a title, with fixed
 * button labels and a fixed text colour. It reports cancel as 0 and confirm as 1 to a
 * DialogInterface.OnClickListener and then dismisses. The constructors only store values; onCreate
 * inflates the layout and applies them, and show() makes the dialog non-cancelable.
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

public class AlertDialogTitle extends Dialog implements View.OnClickListener {

	int layoutRes;// 布局文件

	Context context;

	private Button confirmBtn, cancelBtn;

	private String text;

	private int tag = -1;

	private TextView textView, titleView;

	private String title;

	public AlertDialogTitle(Context context, int theme, String text) {

		super(context, theme);

		this.context = context;

		this.layoutRes = R.layout.layout_alert_dialog;

		this.text = text;

	}

	/**
	 * Same as the three-argument form but also sets title. Without it, title stays null and
	 * onCreate leaves the title view untouched.
	 */
	public AlertDialogTitle(Context context, int theme, String title,
			String text) {

		super(context, theme);

		this.context = context;

		this.layoutRes = R.layout.layout_alert_dialog;

		this.text = text;

		this.title = title;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutRes);

		confirmBtn = (Button) findViewById(R.id.confirm_btn);

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		// The fixed Chinese labels replace whatever text the layout gives these buttons.
		confirmBtn.setText("确定离开");
		cancelBtn.setText("选择支付");

		// The message goes into the view with the frragment_dialog_title id, while the title goes
		// into txt_alert_title.
		textView = (TextView) findViewById(R.id.frragment_dialog_title);

		titleView = (TextView) findViewById(R.id.txt_alert_title);

		textView.setText(text);
		// The title view is made visible only when a title was passed; otherwise it keeps the
		// visibility set in the layout.
		if (title != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		confirmBtn.setTextColor(0xff258be3);

		cancelBtn.setTextColor(0xff258be3);

		confirmBtn.setOnClickListener(this);

		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_btn:
			// The listener runs before dismiss, while the dialog is still showing. It must be set
			// first.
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
		// With cancelling off, the two buttons are the only way to close the dialog.
		setCancelable(false);

	}

	private DialogInterface.OnClickListener listener;

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

}
