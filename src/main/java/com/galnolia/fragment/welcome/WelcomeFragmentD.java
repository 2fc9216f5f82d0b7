/*
 * Welcome page that reuses WelcomeFragmentA's view with the n_welcome_d text and reveals the
 * welcome_enter button, which opens LoadActivty.
 */
package com.galnolia.fragment.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnolia.R;
import com.galnolia.activity.login.LoadActivty;

/**
 * 欢迎页最后一页：点“立即进入”进入启动页
 */
public class WelcomeFragmentD extends WelcomeFragmentA {

	public WelcomeFragmentD() {
		textId = R.string.n_welcome_d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View enter = view.findViewById(R.id.welcome_enter);
		// The button is made visible only in this class.
		enter.setVisibility(View.VISIBLE);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoadActivty.class));
				// Finishing the welcome activity keeps Back in LoadActivty from returning to these
				// pages.
				getActivity().finish();
			}
		});
		return view;
	}
}
