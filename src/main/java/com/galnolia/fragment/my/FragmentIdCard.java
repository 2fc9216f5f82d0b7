/*
 * Edits an ID card number. An existing value is shown masked to its first and last characters, and
 * an empty one shows the supplied hint instead. Saving passes the trimmed input to the host
 * through actiontListener.onAction with code 5, unless the input is empty or still the masked
 * text. Going back leaves directly when nothing was changed and otherwise asks for confirmation in
 * a MyAlertDialog.
 */
package com.galnolia.fragment.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FragmentIdCard extends HandledFragment implements View.OnClickListener {

	View view;
	/**
	 * Set by the first onBackPressed call and not cleared, so only the first back press returns
	 * true.
	 */
	boolean hadIntercept;

	@ViewInject(R.id.heah_layout)
	RelativeLayout headLayout;
	@ViewInject(R.id.head_back)
	ImageButton btnBack;
	@ViewInject(R.id.head_title)
	TextView title;
	@ViewInject(R.id.head_right)
	Button btnRgiht;
	@ViewInject(R.id.my_data_edit_emailOr_keshi)
	EditText editText;
	/**
	 * Masked form of text, built in initView; stays empty when there is no stored value.
	 */
	String yintext = "";
	String text, hint;

	@Override
	public boolean onBackPressed() {

		if (!hadIntercept) {
			hadIntercept = true;
			return true;
		}
		return false;
	}

	public FragmentIdCard() {
	};

	@SuppressLint("ValidFragment")
	public FragmentIdCard(String text, String hint) {
		// Null text becomes empty, so initView shows the hint instead of masking.
		this.text = text == null ? "" : text;
		this.hint = hint;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_my_data_edit2, null);
		mBackHandledInterface.setSelectedFragment(this, 5);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		headLayout.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnRgiht.setOnClickListener(this);
		title.setText(R.string.idcard);
		if(text!=null&&!text.isEmpty()){
		// Keeps the first and last characters with 13 stars between, whatever the length: "ABCDE"
		// becomes "A*************E", and a single "A" becomes "A*************A".
		yintext = text.substring(0, 1) + "*************"
				+ text.substring(text.length() - 1);
		editText.setText(yintext);
		}else{
			editText.setHint(hint);
		}
	}

	@Override
	public void onClick(View v) {
		assistTool.hideSoftKeyboard(v);
		switch (v.getId()) {
			case R.id.head_back :
				// Empty input, the unchanged masked text, or a retyped value identical to the
				// stored one all count as unchanged and leave without a prompt.
				if (editText.getText().toString().trim().isEmpty()
						|| editText.getText().toString().trim().equals(yintext)
						|| editText.getText().toString().trim().equals(text)) {
					actiontListener.onAction(this, 5, false);
				} else if (!editText.getText().toString().trim()
						.equals(yintext)) {
					dialogShow();
				}
				break;
			case R.id.head_right :
				// Empty input only shows the hint as a toast; the unchanged masked text does
				// nothing; anything else is sent as the new value.
				if (editText.getText().toString().trim().isEmpty()) {
					assistTool.showToast(hint, Toast.LENGTH_SHORT);
				}else				if(yintext.equals(editText.getText().toString().trim())
						&&yintext.equals(editText.getText().toString().trim())){

				}else{
					actiontListener.onAction(editText.getText().toString()
							.trim(), 5, null);
				}
				break;

			default :
				break;
		}

	}

	protected void dialogShow() {
		MyAlertDialog alertDialog = new MyAlertDialog(getActivity(),
				R.style.mystyle, getString(R.string.text_dialog_save_hint));
		alertDialog.show();
		alertDialog
				.setListener(new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only button index 1 leaves without saving; the dialog is dismissed for
						// any button.
						if (which == 1) {
							actiontListener.onAction(FragmentIdCard.this, 5, false);
						}
						dialog.dismiss();

					}
				});

	}

}
