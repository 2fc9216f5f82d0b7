/*
 * Main screen holding three tab fragments in R.id.id_content. initLayoutBtn adds all three in one
 * transaction, then setTabSelection hides them all and shows the chosen one, while showFragment
 * recolors the tab icons and labels. onCreate registers with EventBus, clears a database table and
 * starts MessageService and YangService; an Integer 0 posted on the bus stops YangService and
 * closes the screen. Back sends the task to the background instead of finishing, onRestart closes
 * the other registered activities, and activity results are passed on to every fragment.
 */
package com.galnolia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.fragment.FragmentGroup;
import com.galnolia.fragment.FragmentMy;
import com.galnolia.fragment.FragmentPal;
import com.galnolia.service.MessageService;
import com.galnolia.service.MyDBServlet;
import com.galnolia.service.YangService;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.BadgeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Red badges anchored on the three tab images, built in setbadgeBtn once the tab views exist.
	 */
	public BadgeView groupBadge,palBadge,myBadge;
	@ViewInject(R.id.layoutGene)
	LinearLayout layoutGene;

	@ViewInject(R.id.layoutBtnPal)
	LinearLayout layoutBtnPal;

	@ViewInject(R.id.layoutBtnMy)
	LinearLayout layoutBtnMy;
	FragmentTransaction transaction;
	FragmentGroup fragmentGroup;
	FragmentPal fragmentPal;
	FragmentMy fragmentMy;
	private FragmentManager fragmentManager;
	/**
	 * Current tab, 0 to 2; showFragment indexes the tab arrays with it, so any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int select = 0;

	/**
	 * Parallel arrays by tab index: 0 group, 1 pal, 2 my; image_no holds the unselected icons and
	 * image_select the highlighted ones.
	 */
	private ImageView[] imageTabs = new ImageView[3];
	private TextView[] textTabs = new TextView[3];
	private int[] image_no = new int[] {R.drawable.menu_zhuanjia2, R.drawable.menu_friends2, R.drawable.menu_my2};
	private int[] image_select = new int[] {R.drawable.menu_zhuanjia, R.drawable.menu_friends, R.drawable.menu_my};

	@Override
	protected void onDestroy() {
		//释放资源
		if(transaction!=null) {
			// non-null only if setTabSelection has not run since onCreate's transaction was committed
			fragmentManager.beginTransaction().remove(fragmentPal).remove(fragmentMy).remove(fragmentGroup).commitAllowingStateLoss();
		}
		// Only MessageService is stopped here; YangService keeps running until an Integer 0
		// arrives on the bus.
		stopService(new Intent(this, MessageService.class));
		EventBus.getDefault().unregister(this);
		YangService.clearAllNotify();
		transaction = null;
		fragmentManager = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that exit(Activity) in onRestart can keep this screen and close the rest.
		IYiApplcation.getInstance().addActivity(this);
		initLayoutBtn();
		MyUtils.seekheight = dip2px(this, 50);
		//注册事件
		EventBus.getDefault().register(this);
		//启动服务
		bindService();
		EmoticonsUtils.initEmoticonsDB(this.getApplicationContext());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//收到0时停止服务并关闭页面
	public void onEventMainThread(Integer integerMsg) {
		// Receives Integers posted on the default EventBus, on the main thread, once onCreate has
		// registered; values other than 0 are ignored.
		if (integerMsg != null) {
			if (integerMsg == 0) {
				stopService(new Intent(this, YangService.class));
				finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Trims Glide's memory, then exit(this) closes every listed activity whose class differs
		// from this one.
		Glide.with(this.getApplicationContext()).onLowMemory();
		//关闭除当前页面外的其他页面
		IYiApplcation.getInstance().exit(this);
	}

	//清理数据表并启动服务
	private void bindService() {
		// A failed table delete is only logged; both services still start.
		try{
			MyDBServlet.deleteTable();
		}catch(Exception e){
			e.printStackTrace();
		}
		Intent messageIntent = new Intent(this,
				MessageService.class);
		startService(messageIntent);

		Intent dynamicIntent = new Intent(this, YangService.class);
		startService(dynamicIntent);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoded images are dropped from memory on every pause and reload on demand.
		ImageLoader.getInstance().clearMemoryCache();

	}

	private void initLayoutBtn() {
		// Must come before ViewUtils.inject and findViewById, which look up views in this layout.
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		MyUtils.setStatusBarHeight(this);
		imageTabs[0] = (ImageView) findViewById(R.id.tab_work_image);
		textTabs[0] = (TextView) findViewById(R.id.tab_work_text);

		imageTabs[1] = (ImageView) findViewById(R.id.tab_pal_image);
		textTabs[1] = (TextView) findViewById(R.id.tab_pal_text);

		imageTabs[2] = (ImageView) findViewById(R.id.tab_my_image);
		textTabs[2] = (TextView) findViewById(R.id.tab_my_text);

		// 初始化Fragment
		fragmentGroup = new FragmentGroup();
		fragmentPal = new FragmentPal();
		fragmentMy = new FragmentMy();
		fragmentManager = getSupportFragmentManager();
		// All three fragments are added visible in one transaction; setTabSelection below hides
		// the two not chosen.
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.id_content, fragmentGroup);
		transaction.add(R.id.id_content, fragmentPal);
		transaction.add(R.id.id_content, fragmentMy);
		transaction.commitAllowingStateLoss();

		// The start tab comes from the "backInteger" extra, 0 when absent.
		select = getIntent().getIntExtra("backInteger", 0);
		setTabSelection(select);
		showFragment(select);
		setbadgeBtn();
		layoutGene.setOnClickListener(this);
		layoutBtnPal.setOnClickListener(this);
		layoutBtnMy.setOnClickListener(this);
	}

	private void setbadgeBtn(){
		//第一个标签小红点
		groupBadge=new BadgeView(getApplicationContext(),imageTabs[0]);
		//朋友圈小红点
		palBadge=new BadgeView(getApplicationContext(),imageTabs[1]);

		//我的小红点
		myBadge=new BadgeView(getApplicationContext(),imageTabs[2]);

		myBadge.setBadgePosition(2);
		myBadge.setBadgeBackgroundColor(Color.RED);
		myBadge.setWidht(false);

		palBadge.setBadgePosition(2);
		palBadge.setBadgeBackgroundColor(Color.RED);
		palBadge.setWidht(false);


		groupBadge.setBadgePosition(2);
		groupBadge.setWidht(false);
		groupBadge.setBadgeBackgroundColor(Color.RED);
	}

	@SuppressLint("ResourceAsColor")
	private void showFragment(int i) {
		// Every tab is reset to grey with its unselected icon, then only tab i is highlighted: for
		// i = 1 the pal tab gets skyblue text and menu_friends.
		for (int j = 0; j < imageTabs.length; j++) {
			imageTabs[j].setBackgroundResource(image_no[j]);
			textTabs[j].setTextColor(getResources().getColor(R.color.gray_menu));

		}
		textTabs[i].setTextColor(getResources().getColor(R.color.skyblue));
		imageTabs[i].setBackgroundResource(image_select[i]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.layoutGene:
				select = 0;
				break;

			case R.id.layoutBtnPal:
				select = 1;
				break;

			case R.id.layoutBtnMy:
				select = 2;
				break;
			// An unknown id keeps the previous select, so the current tab is simply shown again.
			default:
				break;
		}
		setTabSelection(select);
		showFragment(select);
	}

	/**
	 * 委托各个Tab去执行
	 *
	 * @param index
	 */
	public void setTabSelection(int index) {
		// 开启一个Fragment事务
		transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// The fields are normally non-null after initLayoutBtn, so the show branches run and the
		// add branches only cover a null field; for an index outside 0 to 2 everything stays
		// hidden.
		switch (index) {
			case 0:
				if (fragmentGroup == null) {
					fragmentGroup = new FragmentGroup();
					transaction.add(R.id.id_content, fragmentGroup);
				} else {
					transaction.show(fragmentGroup);
				}
				break;
			case 1:
				if (fragmentPal == null) {
					fragmentPal = new FragmentPal();
					transaction.add(R.id.id_content, fragmentPal);
				} else {
					transaction.show(fragmentPal);
				}
				break;
			case 2:
				if (fragmentMy == null) {
					fragmentMy = new FragmentMy();
					transaction.add(R.id.id_content, fragmentMy);
				} else {
					transaction.show(fragmentMy);
				}
				break;
		}
		// Allowing state loss keeps a tab switch after onSaveInstanceState from throwing; the
		// field is then cleared.
		transaction.commitAllowingStateLoss();
		transaction = null;
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that exist are hidden; hiding keeps their views and state, unlike remove.
		if (fragmentGroup != null) {
			transaction.hide(fragmentGroup);
		}

		if (fragmentPal != null) {
			transaction.hide(fragmentPal);
		}

		if (fragmentMy != null) {
			transaction.hide(fragmentMy);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first Back press only sends the task to the background. Back is consumed here;
		// other keys (volume, ...) go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first event of a held Back key acts here; repeats are still consumed by the
			// return below.
			ImageLoader.getInstance().clearMemoryCache();
			moveTaskToBack(true);
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 将onActivityResult转发给各个Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every fragment receives every result, hidden ones included, so each must check
		// requestCode itself.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
