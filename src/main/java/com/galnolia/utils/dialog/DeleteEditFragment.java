/*
 * A support-library DialogFragment with a title and one pre-filled text field. On confirm it
 * passes the trimmed text to an OnResultListener and dismisses, or shows a toast and stays open
 * when the text is blank. Cancel dismisses without a result. Title and initial text come only from
 * the two-argument constructor and are applied in onCreateView.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.utils.interfaces.OnResultListener;

public class DeleteEditFragment extends DialogFragment implements
		View.OnClickListener {
	private Button btncall, btnOk;
	private String title;
	private String edit;
	private View view;
	private EditText editGroup;
	private TextView titleView;
	private OnResultListener result;

	/**
	 * Leaves title and edit null, so a fragment re-created by the framework shows empty title and
	 * field.
	 */
	public DeleteEditFragment() {
	}

	@SuppressLint("ValidFragment")
	public DeleteEditFragment(String title, String edit) {
		this.title = title;
		this.edit = edit;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window feature has to be requested before content is added, which is why this runs
		// before the inflate.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.layout_dialog_add_gambit_edit,
				container);
		titleView = (TextView) view.findViewById(R.id.patient_menu_add_title);
		titleView.setText(title);
		editGroup = (EditText) view.findViewById(R.id.patient_add_group_edit);
		editGroup.setText(edit);
		btncall = (Button) view.findViewById(R.id.cancel_btn);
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
			dismiss();
			break;
		case R.id.confirm_btn:
			// 输入为空
			if (editGroup.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(),
						R.string.toast_patient_add_group_isemty,
						Toast.LENGTH_SHORT).show();
			} else {
				// The result goes out before dismiss, so setResult must have been called before
				// confirm is tapped.
				result.onResult(editGroup.getText().toString().trim());
				dismiss();
			}

			break;
		default:
			break;
		}
	}

	public void setResult(OnResultListener result) {
		this.result = result;
	}

}
