/*
 * Shows one of three group screens chosen by the "backInteger" extra (0 recommended groups, 1
 * group application news, 2 collected topics), loads its data over HTTP and routes fragment
 * callbacks through onAction. The shared field showinteger, set by onAction and
 * setSelectedFragment, picks the branch that savedata, textShowView and onback take. netWorkGet
 * parses each response by request code into DataManger's static lists and the fragment fields.
 * netWorkPost submits operations and, on the result, updates list item status and posts EventBus
 * messages, so each fragment must exist before a response for its request code arrives.
 */
package com.galnolia.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.data.DataManger;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.GroupMessageEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.group.GroupNewsFragment;
import com.galnolia.fragment.group.GroupNewsVerifyFragment;
import com.galnolia.fragment.group.GroupsSeekFragment;
import com.galnolia.fragment.topic.MyTopicFragment;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.JsonSyntaxException;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkGroupMainActivity extends BaseActivity implements
		BackHandledInterface, OnActiontListener {

	/**
	 * Fragment registered through setSelectedFragment; onBackPressed asks it first whether it
	 * consumes the back press.
	 */
	private HandledFragment mBackHandedFragment;
	GroupsSeekFragment seekFragment;
	GroupNewsFragment newsFragment;
	GroupNewsVerifyFragment newsViefFragment;
	MyTopicFragment myTopcfragment;
	/**
	 * Screen state code; it stays null until onAction gets a nonnegative integer or
	 * setSelectedFragment runs, and onback, textShowView and savedata all switch on it.
	 */
	private Integer showinteger;
	FragmentTransaction transaction;
	/**
	 * Used only to append the device name to reported error messages.
	 */
	SystemInfo mobileInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.fragmenrt_main);
		MyUtils.setStatusBarHeight(this);
		mobileInfo = new SystemInfo(this);
		// A missing extra gives -1, which falls to default: no fragment is added and nothing is
		// loaded.
		int backInteger = getIntent().getIntExtra("backInteger", -1);
		switch (backInteger) {
		case 0:
			initSeekGroup();
			break;
		case 1:
			initGroupMsg();
			break;
		case 2:
			initCollect();
			break;

		default:
			break;
		}

	}

	/**
	 * Request code 5 routes the response into DataManger.bbsfavour and then
	 * myTopcfragment.initView; the current millis make each request URL distinct.
	 */
	private void initCollect() {
		myTopcfragment = new MyTopicFragment();
		myTopcfragment.setActiontListener(this);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragmentMain, myTopcfragment);
		transaction.addToBackStack("");
		transaction.commitAllowingStateLoss();
		netWorkGet("https://api.service.example/client_b/v1.0"
				+ "/bbs/collect?token=YOUR_API_TOKEN&userid="
				+ userid + "&time=" + System.currentTimeMillis(), 5);

	}

	/**
	 * Request code 1 replaces DataManger.groupNews and then calls newsFragment.initListData.
	 */
	private void initGroupMsg() {
		newsFragment = new GroupNewsFragment();
		newsFragment.setActiontListener(this);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragmentMain, newsFragment);
		transaction.addToBackStack("");
		transaction.commitAllowingStateLoss();
		netWorkGet("https://api.service.example/client_b/v1.0"
				+ "/team/apply?token=YOUR_API_TOKEN&userid="
				+ userid + "&time=" + System.currentTimeMillis(), 1);
	}

	/**
	 * Cleared first because every request code 4 response is appended with addAll; without this,
	 * rows from an earlier visit would remain above the new first page.
	 */
	private void initSeekGroup() {
		DataManger.bbsTagstuijian.clear();
		seekFragment = new GroupsSeekFragment();
		seekFragment.setActiontListener(this);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragmentMain, seekFragment);
		transaction.addToBackStack("");
		transaction.commitAllowingStateLoss();

		// Page starts at 0 and is incremented after each parsed page, so a later savedata in state
		// 1 fetches the following page.
		seekFragment.page = 0;
		netWorkGet(
				"https://api.service.example/client_b/v1.0"
						+ "/team/rec?token=YOUR_API_TOKEN&page="
						+ seekFragment.page, 4);

	}

	@Override
	public void onAction(Object obj, Integer integer, Boolean falg) {
		// A negative integer keeps the previous state; falg is three-way: null reloads or submits,
		// false goes back, true opens a detail.
		if (integer >= 0) {
			showinteger = integer;
		}
		if (falg == null) {
			savedata(obj);
		} else if (falg == false) {
			onback();
		} else {
			textShowView(obj);
		}

	}

	@Override
	public void onBackPressed() {
		// When the registered fragment returns true, onback decides by state; otherwise, including
		// when no fragment was registered, the activity closes.
		if (mBackHandedFragment != null
				&& mBackHandedFragment.onBackPressed()) {
			onback();

		} else {
			finish();
			MyUtils.outActicity(this);
		}
	}

	/**
	 * States 1 to 3 close the activity with the exit animation; state 4 is the verify detail,
	 * which returns to the news list.
	 */
	public void onback() {
		switch (showinteger) {
		case 1:
			finish();
			MyUtils.outActicity(this);
			break;
		case 2:
			finish();
			MyUtils.outActicity(this);
			break;

		case 3:
			finish();
			MyUtils.outActicity(this);
			break;
		case 4:
			// State 2 is set before swapping back so the next back press on the list closes the
			// activity.
			WorkGroupMainActivity.this.setSelectedFragment(newsFragment, 2);
			MyUtils.BackFragment3(newsViefFragment,
					newsFragment, this);
			break;

		default:
			break;
		}
	}

	private void textShowView(Object obj) {
		switch (showinteger) {
		case 2:
			// A new detail fragment is made each time; its newsinfo is filled later by the request
			// code 2 response.
			newsViefFragment = new GroupNewsVerifyFragment();
			newsViefFragment.setActiontListener(this);
			MyUtils.showFragment3(newsFragment,
					newsViefFragment, this, R.id.fragmentMain);
			SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load),
					true);
			// newsFragment.position must index the list loaded by request code 1, since the same
			// position is read again when the reply arrives.
			netWorkGet(
					"https://api.service.example/client_b/v1.3"
							+ "/apply?token=YOUR_API_TOKEN&applyid="
							+ DataManger.groupNews
									.get(newsFragment.position).getAppid(), 2);
			break;

		case 3:
			SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load),
					true);
			// Request code 6 returns a role that decides how myTopcfragment opens the selected
			// favourite topic.
			netWorkGet(
					"https://api.service.example/client_b/v1.0"
							+ "/verify/bbs?token=YOUR_API_TOKEN&userid=&bbsid="
							+ DataManger.bbsfavour.get(myTopcfragment.position)
									.getBbsid()
							+ "&teamid="
							+ DataManger.bbsfavour.get(myTopcfragment.position)
									.getTeamid() + "&userid=" + userid, 6);
			break;
		case 4:
			// obj is compared by its string form: "doctor" opens the sender's profile, "invite"
			// the recipient's, "group" the team page with isSeek 1; any other string does nothing.
			if ("doctor".equals(obj.toString())) {
				Intent intent = new Intent(this, DoctorInfoActivity.class);
				intent.putExtra("userid", newsViefFragment.newsinfo.getFromuser());
				startActivity(intent);
				MyUtils.inActicity(this);
			} else if ("group".equals(obj.toString())) {
				Intent intent = new Intent(this, GroupTopicActivity.class);
				intent.putExtra("teaid", newsViefFragment.newsinfo.getTeamid());
				intent.putExtra("isSeek", 1);
				startActivity(intent);
				MyUtils.inActicity(this);
			} else if ("invite".equals(obj.toString())) {
				Intent intent = new Intent(this, DoctorInfoActivity.class);
				intent.putExtra("userid", newsViefFragment.newsinfo.getRecuserid());
				startActivity(intent);
				MyUtils.inActicity(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads or submits data for the fragment currently shown.
	 * 
	 * @param obj
	 *            for the news list, 0 reloads the list and 1 submits the operation
	 */
	private void savedata(Object obj) {

		// State 1 loads the next recommended page, 3 reloads favourites, 4 submits the detail's
		// operation with request code 1, and 2 depends on obj.
		switch (showinteger) {
		case 1:
			netWorkGet(
					"https://api.service.example/client_b/v1.0"
							+ "/team/rec?token=YOUR_API_TOKEN&page="
							+ seekFragment.page, 4);
			break;

		case 3:
			netWorkGet(
					"https://api.service.example/client_b/v1.0"
							+ "/bbs/collect?token=YOUR_API_TOKEN&userid="
							+ userid, 5);
			break;
		case 4:
			netWorkPost(
					"https://api.service.example/client_b/v1.0"
							+ "/team/oper?token=YOUR_API_TOKEN",
					Constant.getPatamterMap(), 1);
			break;

		case 2:

			// obj must be an Integer here: 1 submits from the list with request code 2 and 0
			// reloads the list.
			switch ((Integer) obj) {
			case 1:

				netWorkPost(
						"https://api.service.example/client_b/v1.0"
								+ "/team/oper?token=YOUR_API_TOKEN",
						Constant.getPatamterMap(), 2);

				break;
			case 0:
				netWorkGet(
						"https://api.service.example/client_b/v1.0"
								+ "/team/apply?token=YOUR_API_TOKEN&userid="
								+ userid, 1);
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void setSelectedFragment(HandledFragment selectedFragment,
			Integer integer) {
		// Records both the state and the back handler, so later back presses and actions follow
		// the newly shown fragment.
		showinteger = integer;
		this.mBackHandedFragment = selectedFragment;
	}

	/**
	 * On success, verifJsonGetResult 0 means data to parse and 1 means an empty result; other
	 * values are ignored apart from dismissing the HUD.
	 */
	private void netWorkGet(String url, final Integer requestCode) {
		print("workurl=====" + url);
		TwitterRestClient.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				SmartFragmentActivity.print("workgroup=====" + json);
				SimpleHUD.dismiss();
				if (JsonType.verifJsonGetResult(json) == 0) {
					switch (requestCode) {

					case 1:
						// Assigns a new list object to DataManger.groupNews instead of filling the
						// old one.
						DataManger.groupNews = Constant.GSON.fromJson(json,
								new TypeToken<List<GroupMessageEntity>>() {
								}.getType());
						newsFragment.initListData();
						break;

					case 2:
						String result = DataUtls.getResults(json);
						System.out.print(result);
						newsViefFragment.newsinfo = Constant.GSON.fromJson(result,
								GroupMessageEntity.class);
						// The detail's action is copied from the list entry at the same position
						// rather than taken from the detail JSON.
						newsViefFragment.newsinfo
								.setAction(DataManger.groupNews.get(
										newsFragment.position).getAction());
						newsViefFragment.initGroups();
						break;

					case 3:
						try {
							JSONObject response = new JSONObject(json);
							// Both the "admin" and "join" arrays must parse before result 101 is
							// set and the activity closes; a parse error is only logged and the
							// activity stays open.
							DataManger.workGroupsAdmin = Constant.GSON.fromJson(
									response.getString("admin"),
									new TypeToken<List<WorkGroupsEntity>>() {
									}.getType());
							DataManger.workGroupsJion = Constant.GSON.fromJson(
									response.getString("join"),
									new TypeToken<List<WorkGroupsEntity>>() {
									}.getType());
							setResult(101);
							finish();
							MyUtils.outActicity(WorkGroupMainActivity.this);
							break;
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
					case 4:
						// Example: a full page of 20 rows calls getMoreComplete; a page of 12
						// marks the list as ended, and the toast appears only when an adapter
						// exists, i.e. not on the first page.
						seekFragment.groups = Constant.GSON.fromJson(json,
								new TypeToken<List<WorkGroupsEntity>>() {
								}.getType());
						DataManger.bbsTagstuijian.size();
						DataManger.bbsTagstuijian.addAll(seekFragment.groups);
						seekFragment.page++;
						if (seekFragment.adapter != null
								&& seekFragment.groups.size() < 20) {
							showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
							seekFragment.groupsListView.setNoMore();
						} else if (seekFragment.adapter == null
								&& seekFragment.groups.size() < 20) {
							seekFragment.groupsListView.setNoMore();
						} else {
							seekFragment.groupsListView.getMoreComplete();
						}
						// The first page builds the adapter; later pages only refresh it over the
						// shared list.
						if (seekFragment.adapter == null) {
							seekFragment.initDataList();
						} else {
							seekFragment.updataList();
						}

						break;
					case 5:
						DataManger.bbsfavour = Constant.GSON.fromJson(json,
								new TypeToken<List<BBSEntity>>() {
								}.getType());
						myTopcfragment.initView();
						break;

					case 6:
						try {
							JSONObject jsonObject = new JSONObject(json);
							myTopcfragment.toTopicDetail(jsonObject
									.getInt("role"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						break;

					default:
						break;
					}
				} else if (JsonType.verifJsonGetResult(json) == 1) {
					switch (requestCode) {
					case 1:
						// An empty reply clears the old applications so initListData shows an
						// empty list.
						if (DataManger.groupNews != null && DataManger.groupNews.size() > 0) {
							DataManger.groupNews.clear();
						}
						newsFragment.initListData();
						break;
					case 4:
						// Past the first page the list is marked ended; on the first page the list
						// is still built, with no rows.
						if (seekFragment.adapter != null) {
							showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
							seekFragment.groupsListView.setNoMore();
						} else {
							seekFragment.initDataList();
						}

						break;

					case 5:
						// Old favourites are cleared so initView shows none.
						if (DataManger.bbsfavour.size() > 0) {
							DataManger.bbsfavour.clear();
						}
						myTopcfragment.initView();
						break;

					default:
						break;
					}

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// Codes 5 and 1 have pull-to-refresh indicators that must be stopped here, or they
				// keep spinning.
				SimpleHUD.dismiss();
				if (requestCode == 5) {
					myTopcfragment.cancelReFresh();
				}else if(requestCode == 1) {
					newsFragment.cancelRefresh();
				}
				showToast(R.string.network);
			}

		});
	}

	/**
	 * Shows the submit HUD before posting; verifJson true is treated as success.
	 */
	private void netWorkPost(String url, RequestParams params,
			final Integer requestCode) {
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading_submit),
				true);
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				if (JsonType.verifJson(json)) {
					SimpleHUD.dismiss();
					switch (requestCode) {
					// Marks the item accepted (status 1) in place, without leaving the list.
					case 2:
						MessageEntity msg = new MessageEntity();
						msg.setAction(-10);
						EventBus.getDefault().post(msg);
						DataManger.groupNews.get(newsFragment.position)
								.setStatus(1);
						newsFragment.verifyAdapter.notifyDataSetChanged();
						break;
					case 1:
						// Returns to the list first; the outcome then depends on the "status"
						// entry that Constant.map must still hold from the submitted parameters.
						setSelectedFragment(newsFragment, 2);
						MyUtils.BackFragment3(
								newsViefFragment,
								newsFragment,
								WorkGroupMainActivity.this);
						// "accept" sets status 1 and posts action -10; any other value sets status
						// 2 and posts action 5.
						if (Constant.map.get("status").equals("accept")) {
							MessageEntity msg1 = new MessageEntity();
							msg1.setAction(-10);
							EventBus.getDefault().post(msg1);
							DataManger.groupNews.get(newsFragment.position)
									.setStatus(1);
							newsFragment.verifyAdapter.notifyDataSetChanged();
							Toast.makeText(WorkGroupMainActivity.this, "已同意本消息", Toast.LENGTH_SHORT)
									.show();
						} else {
							MessageEntity msg2 = new MessageEntity();
							msg2.setAction(5);
							EventBus.getDefault().post(msg2);
							DataManger.groupNews.get(newsFragment.position)
									.setStatus(2);
							newsFragment.verifyAdapter.notifyDataSetChanged();
							Toast.makeText(WorkGroupMainActivity.this, "已忽略本消息", Toast.LENGTH_SHORT)
									.show();
						}
						break;
					}
				} else {
					SimpleHUD.dismiss();
					try {
						// The JSON is parsed twice, once per field; a missing field throws
						// JSONException, which is logged, with no toast.
						int errcode = new JSONObject(json).getInt("errcode");
						String errmsg = new JSONObject(json).getString("errmsg");
						showToast(errmsg, Toast.LENGTH_SHORT);
						// For errcode 999068, request code 1 sets status 3 and returns to the list
						// in state 3, and request code 2 marks the item status 1.
						if (errcode == 999068) {

							switch (requestCode) {
							case 1:
								setSelectedFragment(newsFragment, 3);
								DataManger.groupNews.get(newsFragment.position)
										.setStatus(3);
								newsFragment.verifyAdapter
										.notifyDataSetChanged();
								MyUtils.BackFragment3(
										newsViefFragment,
										newsFragment,
										WorkGroupMainActivity.this);
								break;

							case 2:
								DataManger.groupNews.get(newsFragment.position)
										.setStatus(1);
								newsFragment.verifyAdapter
										.notifyDataSetChanged();
								break;

							default:
								break;
							}
						} else if (requestCode != 3) {// 错误上报本身出错时不再上报
							// 上传log
							Constant.map.clear();
							Constant.map.put("errcode", errcode + "");
							Constant.map.put("errmsg", errmsg + "安卓手机："
									+ mobileInfo.getDeviceName());
							netWorkPost("https://api.service.example/client_b/v1.0/error?token=YOUR_API_TOKEN",
									Constant.getPatamterMap(), 3);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			// A network failure leaves list status and the shown fragment unchanged; only the HUD
			// is dismissed and a toast is shown.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				SimpleHUD.dismiss();
				showToast(R.string.network);
			}
		});
	}
}
