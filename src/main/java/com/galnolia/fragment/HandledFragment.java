/*
 * Base class for fragments whose host activity handles the back key. Subclasses answer
 * onBackPressed and send their actions to the host through actiontListener. In onCreate, the
 * hosting activity becomes the back handler unless a handler was already set.
 */
package com.galnolia.fragment;

import android.os.Bundle;

import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;

import java.util.regex.Pattern;

/**
 * 可处理返回键的Fragment
 * 宿主Activity实现BackHandledInterface，通过actiontListener接收Fragment的操作
 */
public abstract class HandledFragment extends BaseFragemnt {
	protected OnActiontListener actiontListener;
	protected BackHandledInterface mBackHandledInterface;
	// 正则表达式，验证手机号是否正确
	public Pattern pattern = Pattern
			.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[^4,\\D])|(18[0,0-9]))\\d{8}$");

	/**
	 * 返回键按下时由宿主调用，返回true表示由宿主按当前页面处理返回
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未指定时宿主Activity即为返回处理者
		if (mBackHandledInterface == null && getActivity() instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	public void setActiontListener(OnActiontListener actiontListener) {
		this.actiontListener = actiontListener;
	}

	public void setmBackHandledInterface(BackHandledInterface mBackHandledInterface) {
		this.mBackHandledInterface = mBackHandledInterface;
	}
}
