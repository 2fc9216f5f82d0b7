/*
 * Shows the welcome pager the first time each app version name is opened. A boolean keyed by
 * versionName in the "versionfirst" preferences remembers that the version has been seen. On later
 * launches it starts LoadActivty and finishes. The pager adapter serves pages straight from
 * fragmentList, so the number of pages equals the list size.
 */
package com.galnolia.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.galnolia.R;
import com.galnolia.fragment.welcome.WelcomeFragmentA;
import com.galnolia.fragment.welcome.WelcomeFragmentB;
import com.galnolia.fragment.welcome.WelcomeFragmentC;
import com.galnolia.fragment.welcome.WelcomeFragmentD;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎 界面 第一次打开版本，显示相应信息
 *
 */
public class WelcomeActivity extends FragmentActivity {

	ViewPager mViewPager;

	WelcomeFragmentA oneFragment;
	WelcomeFragmentB twoFragment;
	WelcomeFragmentC threeFragment;
	WelcomeFragmentD fourFragment;

	List<Fragment> fragmentList;

	/**
	 * 界面宽度
	 */
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PackageInfo info = null;
		try {
			info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences setting = getSharedPreferences("versionfirst",
				MODE_APPEND);
		// The default of true makes any version name with no stored entry count as a first launch.
		// For example, updating to a new versionName shows the welcome pages again.
		Boolean version_first = setting.getBoolean(info.versionName, true);
		if (version_first) {
			// commit writes the entry synchronously, so the next launch of this version reads
			// false and goes straight to LoadActivty.
			setting.edit().putBoolean(info.versionName, false).commit();
		} else {
			Intent toLoadActivity = new Intent(WelcomeActivity.this,
					LoadActivty.class);
			startActivity(toLoadActivity);
			finish();
		}
		setContentView(R.layout.layout_welcome);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		fragmentList = new ArrayList<Fragment>();

		oneFragment = new WelcomeFragmentA();
		twoFragment = new WelcomeFragmentB();
		threeFragment = new WelcomeFragmentC();
		fourFragment = new WelcomeFragmentD();

		// Only the fourth fragment is added, so the adapter reports one page.
		fragmentList.add(fourFragment);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));
	}

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Position comes from the pager and stays within 0 to getCount() - 1, so get never
			// goes out of range.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

	}
}
