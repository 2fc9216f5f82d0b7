/*
 * Lets the user edit a single text value in a screen with a header and an input box, and reports
 * the outcome to the host through actiontListener with code 2. The constructor stores the original
 * text, which initView puts in the box and onClick compares with the trimmed input. Confirm sends
 * the new string only when it is non-empty, has changed and passes the emoji check. Back either
 * closes at once or, when there are unsaved changes, asks through dialogShow first. onCreateView
 * registers the fragment with the back handler before the views are injected.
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
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 
 * @ClassName: FragmentMyName
 * @Description: 我的-全名
 *
 */
public class FragmentMyName extends HandledFragment implements View.OnClickListener{
	
	@ViewInject(R.id.head_back) ImageButton btnBack;//返回
	
	@ViewInject(R.id.head_right) Button btnRgiht;//确定
	
	@ViewInject(R.id.heah_layout) RelativeLayout headLayout;//标题部分
	@ViewInject(R.id.head_title) TextView title;///title
	
	@ViewInject(R.id.login_et_username) EditText editText;
	
	View view;
	String hint;
	String text;//输入框内容
	
	boolean hadIntercept;
	/**
	 * Returns true only on the first call and false on every later call, because hadIntercept is
	 * set here and never cleared in this class.
	 */
	public boolean onBackPressed() {
		final boolean result = !hadIntercept;
		hadIntercept = true;
		return result;
	}  
	
	public FragmentMyName(){
		
	}

	@SuppressLint("ValidFragment")
	public FragmentMyName(String text,String hint) {
		// A null text is stored as "" so the equals comparisons in onClick have a non-null value
		// to compare against. The hint is kept as given and shown as the toast when the user
		// confirms with empty input.
		this.text=text==null?"":text;
		this.hint = hint;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_my_edit_realname, null);
		mBackHandledInterface.setSelectedFragment(this,2);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}
	
	
	private void initView() {
		headLayout.setVisibility(View.VISIBLE);
		title.setText(R.string.text_hint_user);
		btnBack.setOnClickListener(this);
		btnRgiht.setOnClickListener(this);
		editText.requestFocus();
		// Text is null only when the no-argument constructor was used, which is why it is checked
		// here.
		if (text!=null&&!text.isEmpty()) {
			editText.setText(text);
		}
	}
	
	@Override
	public void onClick(View v) {
		assistTool.hideSoftKeyboard(v);
		switch (v.getId()) {
		case R.id.head_back:
			System.out.println(editText.getText().toString().trim().isEmpty()+"--"+ (editText.getText().toString().trim().equals(text)));
			// Back with non-empty, changed input (for example original "Li", typed "Wang") opens
			// the discard dialog and stays on the screen. Empty or unchanged input falls through
			// and closes the screen with false.
			if (!editText.getText().toString().trim().isEmpty()
					&&!editText.getText().toString().trim().equals(text)) {
				if (!editText.getText().toString().trim().equals(text)) {
					dialogShow();
				}
				break;
			}
			actiontListener.onAction(this, 2, false);
			break;
		case R.id.head_right://确定
			if(editText.getText().toString().trim().isEmpty()){
				assistTool.showToast(hint,Toast.LENGTH_SHORT);
				break;
			}
			// Comparison uses the trimmed input, so typing "Li " over an original "Li" counts as
			// no change and only shows a toast.
			if(text.equals(editText.getText().toString().trim())){
				assistTool.showToast(getString(R.string.content_no_change));
				break;
			}
			// The trimmed string itself is the payload, not the fragment. Nothing is sent when
			// isEmojicon returns true.
			if (!MyUtils.isEmojicon(getActivity(),editText)) {
				actiontListener.onAction(editText.getText().toString().trim(), 2, null);
			}
			break;
		default:
			break;
		}
	}
	
	
	
	protected void dialogShow(){
		final MyAlertDialog alertDialog=new MyAlertDialog(getActivity(), R.style.mystyle,getString(R.string.text_dialog_save_hint));
		alertDialog.show();
		alertDialog.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A which value of 1 closes the screen the same way as an unchanged back press.
				// Any other button only dismisses the dialog and leaves the user editing.
				if (which==1) {//确定
					actiontListener.onAction(FragmentMyName.this, 2, false);
				}
				dialog.dismiss();
			}
		});
	}
}
