/*
 * Hosts either the system message list or the friend message list, chosen by the "backInteger"
 * extra, plus a detail page for system messages. Lists are fetched over HTTP, with tag 0 for
 * system and tag 1 for friends, and stored in DataManger before the fragment redraws; fragments
 * report user actions through onAction. Opening an unread system message posts a read mark and
 * lowers DataManger.newsnum. Returning from a friend chat posts a read mark and broadcasts an
 * EventBus message with action 4. Only one of systemFragment and palFragment is created, and that
 * choice decides which list is loaded.
 */
package com.galnolia.activity.news;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.NewsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.news.NewsDetailsFragment;
import com.galnolia.fragment.news.PalNewsFragment;
import com.galnolia.fragment.news.SystemNewsFragment;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;

import info.wangchen.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面：backInteger 1 为系统消息（我的页面进入），0 为好友消息（朋友页面进入）
 * Fragment编号：0 系统消息列表，1 好友消息列表，2 系统消息详情
 */
public class NewActivity extends BaseTwoActivity implements BackHandledInterface, OnActiontListener,
		MyHttpUtils.GetCallBack, MyHttpUtils.PostCallBack {

	private static final String SURL = "https://api.service.example/client_b/v1.0/";
	private static final String STOKEN = "YOUR_API_TOKEN";

	private HandledFragment mBackHandedFragment;
	/**
	 * Fragment number of the current page, set by setSelectedFragment; 2 means the detail page is
	 * showing.
	 */
	private Integer showInteger;
	private SystemNewsFragment systemFragment;// 系统消息
	private PalNewsFragment palFragment;// 好友消息
	private NewsDetailsFragment detailsFragment;// 系统消息详情
	/**
	 * Kept so postCallBack knows which message to mark read; a later detail view overwrites it.
	 */
	private NewsEntity readMsg;// 正在标记已读的系统消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.fragmenrt_main);
		MyUtils.setStatusBarHeight(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (getIntent().getIntExtra("backInteger", 0) == 1) {
			systemFragment = new SystemNewsFragment();
			systemFragment.setActiontListener(this);
			transaction.add(R.id.fragmentMain, systemFragment);
			// The loading indicator is shown only for the system list.
			SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load), true);
		} else {
			palFragment = new PalNewsFragment();
			palFragment.setActiontListener(this);
			transaction.add(R.id.fragmentMain, palFragment);
		}
		// commitAllowingStateLoss avoids an exception if state has already been saved.
		transaction.commitAllowingStateLoss();
		initFragemnt();
	}

	/**
	 * 加载当前消息列表
	 */
	public void initFragemnt() {
		if (palFragment != null) {
			// Tag 1 sends the reply to the friend branch of getCallBack, tag 0 to the system
			// branch.
			MyHttpUtils.getResult(SURL + "friend/news?token=" + STOKEN + "&userid=" + userid, this, 1);
		} else {
			MyHttpUtils.getResult(SURL + "message/list?token=" + STOKEN + "&userid=" + userid, this, 0);
		}
	}

	@Override
	public void onAction(Object message, Integer index, Boolean isColse) {
		if (isColse == null) {// 下拉刷新
			initFragemnt();
		} else if (!isColse) {// 返回
			onBack();
		} else if (index == 0) {// 查看系统消息详情
			// The fragment's position indexes DataManger.newsSystem, so the fragment must be
			// showing that same list.
			showDetails(DataManger.newsSystem.get(systemFragment.position));
		} else if (index == 1) {// 从聊天返回：这位好友的消息已读
			// Constant.map is shared, so it is cleared before each request to drop parameters left
			// by another one.
			Constant.map.clear();
			Constant.map.put("userid", userid);
			Constant.map.put("fromuser", DataManger.newsPalList.get(palFragment.position).getUserid());
			MyHttpUtils.postResult(SURL + "friend/read?token=" + STOKEN, this, 1, Constant.getPatamterMap());
		}
	}

	private void showDetails(NewsEntity msg) {
		detailsFragment = new NewsDetailsFragment();
		detailsFragment.setActiontListener(this);
		detailsFragment.msg = msg;
		MyUtils.showFragment3(systemFragment, detailsFragment, this, R.id.fragmentMain);
		// Runs the pending transaction now so the detail fragment has its views before initView
		// fills them.
		getSupportFragmentManager().executePendingTransactions();
		detailsFragment.initView();
		// Only unread messages (status 0) send a read request; readMsg records which one to update
		// when the reply comes.
		if (msg.getStatus() == 0) {
			readMsg = msg;
			Constant.map.clear();
			Constant.map.put("userid", userid);
			Constant.map.put("msgid", msg.getMsgid());
			MyHttpUtils.postResult(SURL + "message/read?token=" + STOKEN, this, 0, Constant.getPatamterMap());
		}
	}

	@Override
	protected void onBack() {
		// From the detail page, the system list is shown again, marked as current and redrawn.
		if (showInteger != null && showInteger == 2) {// 详情返回列表
			MyUtils.BackFragment3(detailsFragment, systemFragment, this);
			setSelectedFragment(systemFragment, 0);
			systemFragment.isClick = true;
			systemFragment.initdata();
		} else {
			finish();
			MyUtils.outActicity(this);
		}
	}

	@Override
	public void onBackPressed() {
		// The current fragment's onBackPressed decides: true goes through onBack, which may return
		// to the list; otherwise the activity closes.
		if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {
			onBack();
		} else {
			finish();
			MyUtils.outActicity(this);
		}
	}

	@Override
	public void setSelectedFragment(HandledFragment selectedFragment, Integer selected) {
		this.showInteger = selected;
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void getCallBack(String json, int tag) {
		// After the network message, execution still falls through so the branches below run with
		// a null list.
		if (json == null) {
			showToast(R.string.network, Toast.LENGTH_SHORT);
		}
		List<NewsEntity> list = null;
		// Result 0 parses the reply as a list and result 1 gives an empty list; any other result
		// leaves list null.
		if (json != null && JsonType.verifJsonGetResult(json) == 0) {
			list = Constant.GSON.fromJson(json, new TypeToken<List<NewsEntity>>() {
			}.getType());
		} else if (json != null && JsonType.verifJsonGetResult(json) == 1) {
			list = new ArrayList<NewsEntity>();
		}
		if (tag == 0) {
			if (list != null) {
				// Stored data is replaced only when a list was parsed, but the system list is
				// redrawn either way.
				DataManger.newsSystem = list;
			}
			systemFragment.initdata();
		} else {
			// The refresh indicator stops first, whether or not the load worked.
			palFragment.cancelRefresh();
			if (list != null) {
				DataManger.newsPalList = list;
				palFragment.initdata();
			} else {
				palFragment.onFailure();
			}
		}
	}

	@Override
	public void postCallBack(String json, int tag) {
		// Failed or invalid replies are ignored, so the item stays unread locally.
		if (json == null || !JsonType.verifJson(json)) {
			return;
		}
		if (tag == 0) {// 系统消息已读
			readMsg.setStatus(1);
			// The unread count never goes below zero.
			if (DataManger.newsnum > 0) {
				DataManger.newsnum--;
			}
		} else {// 好友消息已读，朋友页面和本列表随之更新
			MessageEntity msg = new MessageEntity();
			msg.setAction(4);
			EventBus.getDefault().post(msg);
		}
	}
}
