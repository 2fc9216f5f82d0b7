// Stands in for GridPasswordView (com.jungly.gridpasswordview): a one-line code field of at most six characters,
// shown in clear or masked; a click gives it focus and the soft keyboard.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class GridPasswordView extends EditText {

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setGravity(Gravity.CENTER);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		setPasswordVisibility(false);
	}

	public void setPasswordVisibility(boolean visible) {
		setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
	}

	public String getPassWord() {
		return getText().toString();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(this, 0);
		}
		return handled;
	}
}
