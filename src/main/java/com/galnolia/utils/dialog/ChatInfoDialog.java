/*
 * An action menu Dialog for a chat message. Depending on the constructor arguments it shows a copy
 * entry, a save-image entry and a withdraw entry, always followed by a cancel entry. onCreate sets
 * each entry's visibility and picks backgrounds so the leading visible entry gets list_first_item.
 * Each tap dismisses first, then sends the listener an action code: 1 for copy, 3 for save image,
 * 2 for withdraw. Cancel sends nothing.
 */
package com.galnolia.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnolia.R;

public class ChatInfoDialog extends Dialog implements View.OnClickListener {

	TextView btncQuxiao, btnBack, btncopy, btnSaveImage;

	Context context;

	private boolean showWithdraw;

	/**
	 * 0 shows copy, 1 shows save image, and any other value shows neither, so the two are never
	 * visible together.
	 */
	private int tag = -1;

	View border;

	/**
	 *
	 * @param context
	 * @param tag
	 *            是否显示保存或者复制
	 * @param showWithdraw
	 *            撤回是否显示
	 */
	public ChatInfoDialog(Context context, int tag, boolean showWithdraw) {

		super(context, R.style.mystyle);

		this.context = context;
		this.tag = tag;
		this.showWithdraw = showWithdraw;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chatinfo_message_dialog);
		btncopy = (TextView) findViewById(R.id.btn_chat_copy);
		btnBack = (TextView) findViewById(R.id.btn_dialog_withdraw);
		btncQuxiao = (TextView) findViewById(R.id.btn_chatinfo_quxiao);
		btnSaveImage = (TextView) findViewById(R.id.btn_chatinfo_save_image);
		border = findViewById(R.id.list_border);

		/**
		 * 如下代码控制复制显示
		 */
		if (tag == 0) {

			btncopy.setVisibility(View.VISIBLE);
			btncopy.setBackgroundResource(R.drawable.list_first_item);
		} else {

			btncopy.setVisibility(View.GONE);
		}

		if (tag == 1) {

			btnSaveImage.setVisibility(View.VISIBLE);
			btnSaveImage.setBackgroundResource(R.drawable.list_first_item);
		} else {
			btnSaveImage.setVisibility(View.GONE);
		}

		/**
		 * 控制撤回
		 */
		if (showWithdraw) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
		/**
		 * 判断结尾显示
		 */
		if (btnSaveImage.isShown() || btncopy.isShown()) {

			btnBack.setBackgroundResource(R.drawable.list_item_btn);
		} else {
			border.setVisibility(View.GONE);
			btnBack.setBackgroundResource(R.drawable.list_first_item);

		}

		btncopy.setOnClickListener(this);
		btnSaveImage.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btncQuxiao.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_chat_copy:
			// Dismiss happens before the callback, so the listener runs while the dialog is
			// already closing.
			dismiss();
			listener.onClick(this, 1);
			break;
		case R.id.btn_chatinfo_save_image:
			dismiss();
			listener.onClick(this, 3);
			break;
		case R.id.btn_dialog_withdraw:
			dismiss();
			listener.onClick(this, 2);
			break;
		case R.id.btn_chatinfo_quxiao:
			dismiss();
			break;
		default:
			break;
		}

	}

	private DialogInterface.OnClickListener listener;

	/**
	 * Must be set before any action entry is tapped; cancel does not use it.
	 */
	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

}
