/*
 * Shows a non-cancelable dialog with a title and one text field, pre-filled with an initial value
 * and hinted with a prompt, and hands the trimmed text to a listener on confirm. The constructor
 * only stores the strings; onCreate builds and fills the views. Confirm checks for blank text,
 * then calls the listener only when MyUtils.isEmojicon returns false. Cancel just dismisses.
 */
package com.galnolia.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.utils.util.MyUtils;

public class AddEditFragment extends Dialog implements View.OnClickListener {
	private Button btncall, btnOk;
	private String title;
	private String edit;
	private String alert;
	private EditText editGroup;
	private TextView titleView;
	/**
	 * Must be an Activity, because onClick casts it to Activity for MyUtils.isEmojicon.
	 */
	private Context context;

	public AddEditFragment(Context context, String title, String edit,
			String alert) {
		super(context, R.style.mystyle);
		this.title = title;
		this.edit = edit;
		this.alert = alert;
		this.context = context;
	}

	private void onCreateView() {
		setContentView(R.layout.layout_dialog_add_edit);
		titleView = (TextView) findViewById(R.id.patient_menu_add_title);
		titleView.setText(title);
		editGroup = (EditText) findViewById(R.id.patient_add_group_edit);
		editGroup.setText(edit);
		editGroup.setHint(alert);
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
		// Called after super.show(), so Back presses and outside touches do not close the dialog.
		// Confirm does not dismiss either, so the listener is responsible for closing it.
		setCancelable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dismiss();
			break;
		case R.id.confirm_btn:
			// 输入为空
			if (editGroup.getText().toString().trim().equals("")) {
				Toast.makeText(getContext(), alert, Toast.LENGTH_SHORT).show();
			} else {
				if (!MyUtils
						.isEmojicon((Activity) context,
								editGroup)) {
					// The flag is always true here, because cancel never reaches the listener.
					listener.onClick(this, true,
							editGroup.getText().toString().trim());
				}
			}

			break;
		default:
			break;
		}
	}

	private OnClickListener listener;

	/**
	 * Must be called before a valid confirm, since onClick uses the listener without a null check.
	 */
	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener {
		void onClick(AddEditFragment dialog, Boolean tag, String content);
	}
}
