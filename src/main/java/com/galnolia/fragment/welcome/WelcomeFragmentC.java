/*
 * Welcome page reusing WelcomeFragmentA's view with the n_welcome_c string.
 */
package com.galnolia.fragment.welcome;

import com.galnolia.R;

/**
 * 欢迎页
 */
public class WelcomeFragmentC extends WelcomeFragmentA {

	public WelcomeFragmentC() {
		textId = R.string.n_welcome_c;
	}
}
