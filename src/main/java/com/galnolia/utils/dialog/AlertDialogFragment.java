/*
 * A support-library DialogFragment that shows one message with two buttons and reports cancel as
 * false and confirm as true to a listener. It never dismisses itself. The message comes from the
 * constructor and is applied in onCreateView, which also removes the window title.
 */
package com.galnolia.utils.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galnolia.R;

public class AlertDialogFragment extends DialogFragment implements
		View.OnClickListener {
	private Button btncall, btnOk;
	private String title;
	private View view;
	private TextView titleView;

	public AlertDialogFragment() {
	}

	/**
	 * Only this constructor sets the message. The no-argument one, which the framework uses when
	 * it re-creates the fragment, leaves title null.
	 */
	@SuppressLint("ValidFragment")
	public AlertDialogFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.layout_alert_dialog, container);
		btncall = (Button) view.findViewById(R.id.cancel_btn);
		titleView = (TextView) view.findViewById(R.id.frragment_dialog_title);
		titleView.setText(title);
		btnOk = (Button) view.findViewById(R.id.confirm_btn);
		btncall.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		return view;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		setStyle(R.style.mystyle, android.R.style.Theme_DeviceDefault_Light_Dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Neither branch dismisses, so the listener decides whether the fragment closes.
			listener.onClick(this, false);
			break;
		case R.id.confirm_btn:
			listener.onClick(this, true);
			break;
		default:
			break;
		}
	}

	private OnClickListener listener;

	/**
	 * Must be set before either button is tapped, because onClick calls it directly.
	 */
	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener {
		void onClick(AlertDialogFragment dialog, Boolean tag);
	}
}
