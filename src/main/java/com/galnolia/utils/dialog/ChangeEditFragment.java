/*
 * An input dialog with two modes chosen by the constructor's tag. Mode 0 shows a text field with
 * initial text and a hint; mode 1 shows a GridPasswordView for a code. onCreate loads the layout
 * for the mode, then wires the shared title and buttons. Confirm validates the input for that mode
 * and passes it to the listener as a string. Cancel only dismisses, and the dialog cannot be
 * cancelled by Back.
 */
package com.galnolia.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.utils.util.MyUtils;
import com.jungly.gridpasswordview.GridPasswordView;

public class ChangeEditFragment extends Dialog implements View.OnClickListener {
	private Button btncall, btnOk;
	private String title;
	private String edit;
	private String alert;
	/**
	 * Assigned only in mode 0; it stays null in mode 1.
	 */
	public EditText editGroup;
	/**
	 * Assigned only in mode 1; it stays null in mode 0.
	 */
	public GridPasswordView codeview;
	private TextView titleView;
	private Context context;
	/**
	 * Only 0 and 1 are handled. The value picks the layout in onCreateView and the validation in
	 * onClick.
	 */
	private int tag;

	public ChangeEditFragment(Context context, String title, String edit,
			String alert, int tag) {
		super(context, R.style.mystyle);
		this.title = title;
		this.edit = edit;
		this.alert = alert;
		this.context = context;
		this.tag = tag;
	}

	private void onCreateView() {
		if (tag == 0) {
			setContentView(R.layout.layout_dialog_change_edit);
			editGroup = (EditText) findViewById(R.id.patient_add_group_edit);
			editGroup.setText(edit);
			editGroup.setHint(alert);
		} else if (tag == 1) {
			setContentView(R.layout.layout_dialog_add_edit4);
			codeview = (GridPasswordView) findViewById(R.id.pswView);
			codeview.setPasswordVisibility(true);
			codeview.performClick();
		}
		// These lookups run in both modes, so each layout must contain these ids.
		titleView = (TextView) findViewById(R.id.patient_menu_add_title);
		titleView.setText(title);
		btncall = (Button) findViewById(R.id.cancel_btn);
		btnOk = (Button) findViewById(R.id.confirm_btn);
		btncall.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateView();
	}

	@Override
	public void show() {
		super.show();
		setCancelable(false);
	}

	StringBuilder sb;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dismiss();
			break;
		case R.id.confirm_btn:
			if (tag == 0) {
				// Blank text shows the prompt as a toast. Text that MyUtils.isEmojicon flags shows
				// the emojicon string. In both cases the method returns without calling the
				// listener.
				if (editGroup.getText().toString().trim().equals("")) {
					Toast.makeText(getContext(), alert, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 判断是否含有表情符号
				else if (MyUtils.isEmojicon((Activity) context, editGroup)) {
					Toast.makeText(getContext(),
							context.getString(R.string.emojicon),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					listener.onClick(this, true, editGroup.getText().toString()
							.trim());
				}
			} else if (tag == 1) {
				// A code of 3 characters shows the length error. A code of 4 or more goes to the
				// listener untrimmed.
				String code = codeview.getPassWord();

				if (code.length() < 4) {
					Toast.makeText(getContext(),
							context.getString(R.string.group_code_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Neither mode dismisses on success, so the listener must close the dialog.
				listener.onClick(this, true, code);
			}

			break;
		default:
			break;
		}
	}

	private OnClickListener listener;

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener {
		void onClick(ChangeEditFragment dialog, Boolean tag, String content);
	}
}
