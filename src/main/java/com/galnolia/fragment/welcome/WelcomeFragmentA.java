/*
 * Welcome pager page that inflates n_welcome_page and sets its text from textId. Subclasses change
 * only textId in their constructors, and the last page also reveals an enter button.
 */
package com.galnolia.fragment.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnolia.R;

/**
 * 欢迎页第一页，B、C、D只换文字
 */
public class WelcomeFragmentA extends Fragment {
	protected int textId = R.string.n_welcome_a;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.n_welcome_page, container, false);
		((TextView) view.findViewById(R.id.welcome_text)).setText(textId);
		return view;
	}
}
