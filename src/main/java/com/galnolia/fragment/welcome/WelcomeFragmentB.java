/*
 * Welcome page reusing WelcomeFragmentA's view with the n_welcome_b string.
 */
package com.galnolia.fragment.welcome;

import com.galnolia.R;

/**
 * 欢迎页
 */
public class WelcomeFragmentB extends WelcomeFragmentA {

	public WelcomeFragmentB() {
		textId = R.string.n_welcome_b;
	}
}
