/*
 * Runs several friend-management screens inside one activity, picking the first from the
 * "backInteger" intent extra: a list of possible friends, a verification message, a
 * remark-and-group form for sending, accepting or editing, a group picker, the incoming request
 * list, a request detail and a swipe-menu group manager. Each screen calls setContentView and
 * re-injects views, so injected fields such as btnBack and titleText always point at the current
 * layout. back() and the right-hand button both decide what to do from the current title text,
 * together with backInteger and groupFlag. Requests go through getNetWork and postNetWork, which
 * carry a numeric request type and dispatch the response by it. POST bodies are built in the
 * shared static Constant.map, and several response handlers read it again, so it must not be
 * refilled while a request is pending. Data crosses screens through DataManger static fields:
 * friendDoctor, friendgroups, friendEntities and doctor.
 */
package com.galnolia.activity.pal;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.doctor.DoctorActivity;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.utils.dialog.AddEditFragment;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.ActionSheetDialog;
import com.galnolia.view.CircleImg;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.sql.util.Log;
import com.tandong.sa.view.SmartListView;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友添加与管理界面
 */

public class FriendActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.head_back)
	private ImageButton btnBack;
	@ViewInject(R.id.head_right)
	private Button btnRight;
	/**
	 * Accept and refuse buttons of the request detail; they exist only after showPalNotActicrty
	 * has built that layout.
	 */
	private Button pal_add_yes;
	private Button pal_add_no;
	/**
	 * Verification message box; onClick reads it only while the title is the verification title,
	 * after showVerifyMessage has assigned it.
	 */
	private EditText pal_add_verify_name;
	// 已选择的分组
	private GroupEntity group;
	/**
	 * Rows of the group manager; starts as the same list object as DataManger.friendgroups and is
	 * replaced by the parsed list from the type 1 group fetch.
	 */
	List<GroupEntity> groups;
	EditText beizhu;// 添加备注
	/**
	 * Doctor the current screen is about, taken from DataManger.friendDoctor, from a list row, or
	 * from the parsed type 0 detail response.
	 */
	Doctor friend;
	/**
	 * Path that led to the remark form: 0 sends a new request, 1 accepts from the request detail,
	 * 2 edits an existing friend, 3 accepts from the request list. It is null until a screen sets
	 * it.
	 */
	private Integer groupFlag;
	/**
	 * Entry code from the intent, -1 when the extra is absent; back() and the type 8 response also
	 * use it to decide whether to finish.
	 */
	private Integer backInteger;
	// 侧滑菜单
	private SwipeMenuListView listGourp;
	private boolean updataGroup = false;
	/**
	 * Set after a friend request is accepted or refused, so leaving the request list returns
	 * result 200.
	 */
	boolean isChange = false;
	@ViewInject(R.id.pal_add_seek)
	private TextView textSeek;
	ListView listView;
	int action;
	CommonAdapter<GroupEntity> adapter;
	CommonAdapter<GroupEntity> Madapter;
	SmartListView listNes;
	// 可能的朋友
	List<Doctor> doctors;
	/**
	 * Page index of the possible-friends list; it is sent with each load and advances only after a
	 * successful page arrives, so a failed load asks for the same page again.
	 */
	int page = 0;
	@ViewInject(R.id.head_title)
	private TextView titleText;
	@ViewInject(R.id.pal_layout_top_seek)
	private LinearLayout linearLayout;
	/**
	 * Remark text sent as "note"; forms prefill their remark box from it, and the box's watcher
	 * writes edits back.
	 */
	String verif;
	String zhuName;
	CommonAdapter<Doctor> doctorsAdapter;
	private PullListView pullList;
	/**
	 * Selected row index, shared by every list here; the group rename and delete responses read it
	 * later, so it must still name the same row when they arrive.
	 */
	private int position;
	TextView addAlert;
	String number;
	/**
	 * Verification message copied from the verification screen, sent as "msg" when the request is
	 * submitted.
	 */
	String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		if (getIntent() != null) {
			backInteger = getIntent().getIntExtra("backInteger", -1);
			// Values with no case here, including -1 when the extra is missing, leave the activity
			// without any content view.
			switch (backInteger) {
			case 0:
				initView();
				break;
			case 2:// 朋友请求
				initFriendNotView();
				break;
			case 3:// 朋友分组
				iniFriendGroup();
				break;
			case 5:
				// Codes 5 and 11 open the same verification screen; they differ only in back() and
				// in the add-success handler, where 11 (like 9) finishes with result 200.
				friend = DataManger.friendDoctor;
				showVerifyMessage(true);
				break;
			case 6:// 到朋友信息详情
				friend = DataManger.friendDoctor;
				// An empty apply id makes the detail render friend directly instead of fetching
				// it.
				showPalNotActicrty("");
				break;
			case 7:// 到朋友详情
				friend = DataManger.friendDoctor;
				// Editing an existing friend: the remark starts as the saved note and a group is
				// built from the friend's group name and id, so the form shows it without a
				// lookup. groupFlag 2 turns the form into the edit variant.
				verif = friend.getNote();
				group = new GroupEntity();
				group.setName(friend.getGroup());
				group.setGroid(friend.getGroupid());
				groupFlag = 2;
				InitVeriftView();
				break;
			case 9:// 直接通过
				friend = DataManger.friendDoctor;
				// Direct approval: the remark starts as the friend's real name and groupFlag 0
				// makes the form send a new request.
				verif = friend.getRealname();
				zhuName = friend.getRealname();
				groupFlag = 0;
				InitVeriftView();
				break;
			case 11:
				friend = DataManger.friendDoctor;
				showVerifyMessage(false);
				break;
			}
		}
	}

	/**
	 * 添加朋友
	 */
	private void initView() {
		setContentView(R.layout.layout_pal_add);
		MyUtils.initTitle(FriendActivity.this, R.string.pal_add_friend, false);
		ViewUtils.inject(this);
		MyUtils.setStatusBarHeight(FriendActivity.this);
		pullList = (PullListView) findViewById(R.id.pal_add_maybe);
		btnBack.setOnClickListener(this);
		textSeek.setOnClickListener(this);
		findViewById(R.id.pal_wechat_yaoqing).setOnClickListener(this);
		findViewById(R.id.pal_phone).setOnClickListener(this);
		// Only an empty list triggers the first page load; coming back to this screen with doctors
		// already loaded just rebuilds the adapter over them.
		if (doctors == null || doctors.size() == 0) {
			doctors = new ArrayList<Doctor>();
			page = 0;
			String url = "https://api.doctorapp.example/client_b/v1.0/friend/know?token=YOUR_API_TOKEN"
					+ "&userid=" + userid + "&page="
					+ page;
			// Type 4 appends the page to doctors, advances page and builds the adapter on first
			// arrival.
			getNetWork(url, 4);
		} else {
			LoadListView();
		}
	}

	/**
	 * 初始化适配器
	 */
	private void LoadListView() {
		// The local variable refers to the same list as the field, so pages appended later by the
		// type 4 handler show up after notifyDataSetChanged.
		List<Doctor> doctors = this.doctors;
		doctorsAdapter = new CommonAdapter<Doctor>(this, doctors,
				R.layout.layout_list_item3) {
			@Override
			public void convert(final ViewHolder helper, final Doctor item) {
				helper.getView(R.id.pal_add_btn).setVisibility(View.VISIBLE);
				helper.setText(R.id.my_list_item, item.getRealname() + "\t"
						+ MyUtils.obj2String(item.getJob()) + "\t"
						+ MyUtils.obj2String(item.getTeachjob()));
				helper.setText(R.id.my_item_text,
						MyUtils.obj2String(item.getHospital()) + "\t"
								+ MyUtils.obj2String(item.getDept()));
				helper.setImageByUrl(
						R.id.my_list_item_left_hint,
						OSSService.getInstance()
								.getImageUrl(item.getHeadurl()));
				helper.getView(R.id.pal_add_btn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The add button records the row and opens the verification screen
								// as a new request (groupFlag 0).
								position = helper.getPosition();
								friend = doctors.get(position);
								groupFlag = 0;
								zhuName = friend.getRealname();
								showVerifyMessage(true);
							}
						});
			}
		};
		pullList.setAdapter(doctorsAdapter);
		pullList.setFocusable(false);
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reported position is shifted down by one before lookup, so a reported
				// position of 1 reads doctors.get(0).
				FriendActivity.this.position = position - 1;
				Intent intent = new Intent(FriendActivity.this,
						DoctorInfoActivity.class);
				intent.putExtra("userid", doctors.get(position - 1).getUserid());
				startActivity(intent);
				MyUtils.inActicity(FriendActivity.this);
			}
		});
		pullList.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				// Load-more repeats the current page value; it moves on only when the type 4
				// success handler increments it.
				String url = "https://api.doctorapp.example/client_b/v1.0/friend/know?token=YOUR_API_TOKEN"
						+ "&userid=" + userid + "&page="
						+ page;
				getNetWork(url, 4);
			}
		});
	}

	private void showVerifyMessage(boolean falg) {
		setContentView(R.layout.layout_pal_add_verify);
		ViewUtils.inject(this);
		MyUtils.initTitle(FriendActivity.this, R.string.pal_add_verif, true);
		btnRight.setText(R.string.next);
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		pal_add_verify_name = (EditText) findViewById(R.id.pal_add_verify_name);
		// Prefills the message with a hint string followed by the signed-in doctor's name; the
		// "next" button then leads to the head_right branch for this title.
		pal_add_verify_name.setText(getString(R.string.pal_add_hint)
				+ DataManger.doctor.getRealname());
	}

	/**
	 * 提交申请
	 */
	private void InitVeriftView() {
		// One form serves sending, accepting and editing; groupFlag decides the button label and
		// extra controls further down, and the title it sets is what onClick and back() test.
		setContentView(R.layout.layout_pal_add_verify_send);
		ViewUtils.inject(this);
		MyUtils.initTitle(FriendActivity.this, R.string.pal_add_friend1, true);
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		beizhu = (EditText) findViewById(R.id.pal_add_remark_name);
		addAlert = (TextView) findViewById(R.id.pal_send_alert);
		// Prefilled from verif, which each caller sets just before showing the form.
		beizhu.setText(verif);
		beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.equals("")) {
					verif = s.toString();
				} else {
					verif = "";
				}
			}
		});
		// A chosen group is shown as is; otherwise, except in edit mode, the first entry of
		// DataManger.friendgroups becomes the default, which needs that list to be non-empty.
		if (group != null) {
			((TextView) findViewById(R.id.pal_add_group_text)).setText(group
					.getName());
		} else if (group == null && groupFlag != 2) {
			((TextView) findViewById(R.id.pal_add_group_text)).setText(DataManger.friendgroups
					.get(0).getName());
			group = DataManger.friendgroups.get(0);
			position = 0;
		}

		// The "send" label is what the head_right branch checks to call saveADDPal; any other
		// label there leads to accepting the request.
		if (groupFlag == 0) {
			btnRight.setText(R.string.send);
		} else if (groupFlag == 1 || groupFlag == 3) {
			addAlert.setVisibility(View.GONE);
			btnRight.setText(R.string.finish);
		} else if (groupFlag == 2) {
			addAlert.setVisibility(View.GONE);
			btnRight.setText(R.string.finish);
			findViewById(R.id.pal_friend_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.pal_friend_delete).setOnClickListener(this);
			// In edit mode the title becomes "more", and the head_right branch and back() switch
			// on that title.
			titleText.setText(R.string.more);
		}
		findViewById(R.id.pal_add_group).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The keyboard is hidden before the layout is swapped for the group
						// picker.
						hideSoftKeyboard(v);
						showGroupManagerList();
					}
				});
	}

	/**
	 * Group picker over DataManger.friendgroups; picking a row sets group and rebuilds the form,
	 * and a new group can be created in place.
	 */
	private void showGroupManagerList() {
		setContentView(R.layout.layout_list);
		ViewUtils.inject(this);
		MyUtils.initTitle(FriendActivity.this, R.string.pal_swtich_group, false);
		btnBack.setOnClickListener(this);
		findViewById(R.id.heah_layout).setVisibility(View.VISIBLE);
		RelativeLayout layoutElse = (RelativeLayout) findViewById(R.id.patient_add_else_group);
		listView = (ListView) findViewById(R.id.regionList);
		adapter = new CommonAdapter<GroupEntity>(this, DataManger.friendgroups,
				R.layout.layout_list_item_group) {

			@Override
			public void convert(ViewHolder helper, GroupEntity item) {
				helper.setText(R.id.my_list_item,
						MyUtils.obj2String(item.getName()));
				helper.setText(R.id.my_item_id,
						MyUtils.obj2String(item.getGroid()));
			}
		};
		listView.setAdapter(adapter);
		layoutElse.setVisibility(View.VISIBLE);
		layoutElse.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				final AddEditFragment editFragment = new AddEditFragment(
						FriendActivity.this, "新建分组", "", "请输入分组名");
				editFragment.show();
				editFragment.setListener(new AddEditFragment.OnClickListener() {
					@Override
					public void onClick(AddEditFragment fragment, Boolean flag,
							String text) {
						if (flag) {
							String resuText = text;
							// Names are compared exactly, so "Team" and "team" count as different
							// groups.
							for (GroupEntity groupitem : DataManger.friendgroups) {
								if (groupitem.getName().equals(resuText)) {
									showToast(R.string.pal_group_have);
									return;
								}
							}
							Constant.map.clear();
							Constant.map.put("userid", userid);
							Constant.map.put("name", resuText);
							Constant.map.put("typeid", "1");
							// Type 9 appends the created group to DataManger.friendgroups and
							// refreshes this picker's adapter.
							postNetWork(
									"https://api.doctorapp.example/client_b/v1.0/group/add?token=YOUR_API_TOKEN",
									Constant.getPatamterMap(), 9);
							fragment.dismiss();
						} else {
							fragment.dismiss();
						}
					}
				});
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flag = true;
				FriendActivity.this.position = position;
				// With group set, the rebuilt form shows this group's name instead of the default.
				group = DataManger.friendgroups.get(position);
				InitVeriftView();
			}
		});
	}

	/**
	 * Sends the request as type 8 using friend, msg, verif and group, so all of them must be set
	 * by the verification screen and the form first.
	 */
	private void saveADDPal() {
		Constant.map.clear();
		Constant.map.put("friend", friend.getUserid());
		Constant.map.put("userid", userid);
		Constant.map.put("msg", msg);
		// A fixed source label; the request list shows each request's typeid as its source.
		Constant.map.put("typeid", "查找好友");
		Constant.map.put("note", verif);
		Constant.map.put("groupid", group.getGroid());
		postNetWork(
				"https://api.doctorapp.example/client_b/v1.0/friend/add?token=YOUR_API_TOKEN",
				Constant.getRequest(Constant.GSON.toJson(Constant.map)), 8);
	}

	/**
	 * 请求朋友列表
	 */
	private void initFriendNotView() {
		// Shows the incoming request list from the cached DataManger.friendEntities first, then
		// reloads it from the server.
		setContentView(R.layout.layout_list);
		ViewUtils.inject(this);
		findViewById(R.id.heah_layout).setVisibility(View.VISIBLE);
		MyUtils.setStatusBarHeight(FriendActivity.this);
		MyUtils.initTitle(FriendActivity.this, R.string.pal_friend_not_hint,
				false);
		btnRight.setText(R.string.add);
		listNes = (SmartListView) findViewById(R.id.regionList);
		btnBack.setOnClickListener(this);

		friendNotData();
		((PullToRefreshScrollView) findViewById(R.id.scrollview))
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		((PullToRefreshScrollView) findViewById(R.id.scrollview))
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-to-refresh fetches as type 3, whose handler also ends the refresh
						// animation.
						getNetWork(
								"https://api.doctorapp.example/client_b/v1.0/friend/apply?token=YOUR_API_TOKEN"
										+ "&userid="
										+ userid, 3);
					}
				});
		// The thread only posts message 1; the type 3 fetch itself starts from mHandler's
		// handleMessage.
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}

	/**
	 * Created without a looper, so it handles messages on the thread that built the activity. 0
	 * redraws the cached request list, 1 fetches requests as type 3, 2 fetches possible friends as
	 * type 4 without a page parameter.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				friendNotData();
				break;
			case 1:
				getNetWork(
						"https://api.doctorapp.example/client_b/v1.0/friend/apply?token=YOUR_API_TOKEN"
								+ "&userid=" + userid, 3);
				break;
			case 2:
				getNetWork(
						"https://api.doctorapp.example/client_b/v1.0/friend/know?token=YOUR_API_TOKEN"
								+ "&userid=" + userid, 4);
				break;
			}
		};
	};

	private void friendNotData() {
		// A null or empty list hides the list and shows the empty-state image instead.
		if (DataManger.friendEntities == null
				|| DataManger.friendEntities.isEmpty()
				|| DataManger.friendEntities.size() <= 0) {
			listNes.setVisibility(View.GONE);
			findViewById(R.id.palmsg_null).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.palmsg_null))
					.setImageResource(R.drawable.pal_invit_null);
			return;
		}
		listNes.setVisibility(View.VISIBLE);
		findViewById(R.id.palmsg_null).setVisibility(View.GONE);
		CommonAdapter<Doctor> adapter = new CommonAdapter<Doctor>(this,
				DataManger.friendEntities, R.layout.layout_list_item8_button) {

			@Override
			public void convert(final ViewHolder helper, final Doctor item) {
				helper.setText(R.id.list_item,
						item.getRealname() + "\t\t"
								+ MyUtils.obj2String(item.getJob()));
				helper.setText(R.id.list_item_text,
						"附加消息：" + MyUtils.obj2String(item.getMsg()));
				helper.getView(R.id.msg_come).setVisibility(View.VISIBLE);
				helper.setText(R.id.msg_come,
						"来源：" + MyUtils.obj2String(item.getTypeid()));
				helper.setImageByUrl(
						R.id.list_item_left_hint,
						OSSService.getInstance()
								.getImageUrl(item.getHeadurl()));
				helper.getView(R.id.list_item_btn).setVisibility(View.VISIBLE);
				// The button text is DataManger.state indexed by the request status, e.g. status 0
				// reads state[0].
				helper.setText(R.id.list_item_btn,
						DataManger.state[item.getStatus()]);
				// Only pending requests (status 0) get an active button; it opens the form on the
				// accept-from-list path (groupFlag 3) with the remark prefilled with the sender's
				// name.
				if (item.getStatus() == 0) {
					((Button) helper.getView(R.id.list_item_btn))
							.setTextColor(Color.WHITE);
					helper.getView(R.id.list_item_btn).setBackgroundResource(
							R.drawable.btn_login_selector);
					helper.getView(R.id.list_item_btn).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									position = helper.getPosition();
									groupFlag = 3;
									friend = DataManger.friendEntities
											.get(position);
									verif = DataManger.friendEntities.get(
											position).getRealname();
									InitVeriftView();
								}
							});
				} else {
					((Button) helper.getView(R.id.list_item_btn))
							.setTextColor(Color.BLACK);
					// Non-pending rows get a plain transparent button and no listener is set here.
					helper.getView(R.id.list_item_btn).setBackgroundResource(
							R.color.transparent);
				}
			}
		};
		listNes.setAdapter(adapter);
		listNes.setFocusable(false);
		((PullToRefreshScrollView) findViewById(R.id.scrollview))
				.smoothToTop();
		listNes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row clicks use the position as is and open the detail, which fetches the request
				// by its apply id.
				FriendActivity.this.position = position;
				friend = DataManger.friendEntities.get(position);
				showPalNotActicrty(friend.getAppid());
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus's default bus before the activity is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 有医生信息 朋友详情 给你发送了好友添加请求
	 */
	private void showPalNotActicrty(String friendid) {
		setContentView(R.layout.layout_pal_add_detail);
		IYiApplcation.getInstance().addActivity(this);
		ViewUtils.inject(this);
		MyUtils.initTitle(this, R.string.pal_add_data_not, false);
		pal_add_yes = (Button) findViewById(R.id.pal_add_yes);
		pal_add_no = (Button) findViewById(R.id.pal_add_no);
		pal_add_yes.setClickable(true);
		pal_add_no.setClickable(true);
		findViewById(R.id.add_doc_info).setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		// Marks the accept-from-detail path, which back() uses to return here from the form.
		groupFlag = 1;
		// An empty id means friend is already filled in and is shown directly. Otherwise the
		// request detail is fetched by apply id, and the view fills in when the type 0 response
		// arrives.
		if (!friendid.equals("")) {
			String url = "https://api.doctorapp.example/client_b/v1.0/friend/info?token=YOUR_API_TOKEN"
					+ "&applyid=" + friendid;
			getNetWork(url, 0);
		} else {
			initPalNotData();
		}
	}

	/**
	 * Fills the request detail from friend; the detail button opens the full profile through
	 * onClick.
	 */
	private void initPalNotData() {
		findViewById(R.id.doc_detail_show).setOnClickListener(this);
		((TextView) findViewById(R.id.pal_doctor_info)).setText(friend
				.getRealname()
				+ "\t\t"
				+ MyUtils.obj2String(friend.getJob())
				+ "\t\t"
				+ MyUtils.obj2String(friend.getTeachjob()));
		((TextView) findViewById(R.id.pal_doctor_hosptail)).setText(MyUtils
				.obj2String(friend.getHospital())
				+ "\t"
				+ MyUtils.obj2String(friend.getDept()));
		((RatingBar) findViewById(R.id.pal_doctor_star)).setRating(friend
				.getStar().intValue());
		((TextView) findViewById(R.id.pal_add_msg)).setText(MyUtils
				.obj2String(friend.getMsg()));
		CircleImg imageAware = (CircleImg) findViewById(R.id.work_dept_doctor_image);
		ImageLoader.getInstance().displayImage(
				OSSService.getInstance().getImageUrl(friend.getHeadurl()),
				imageAware, MyUtils.getOptions());
		findViewById(R.id.doctor_info).setVisibility(View.VISIBLE);
		// Status 0 shows accept and refuse; statuses 1 and 2 show the state label plus a button to
		// message the friend.
		if (friend.getStatus() == 0) {
			findViewById(R.id.pal_add_ask).setVisibility(View.VISIBLE);

			pal_add_yes.setOnClickListener(this);
			pal_add_no.setOnClickListener(this);
		} else if (friend.getStatus() == 1) {
			findViewById(R.id.pal_send_msg).setVisibility(View.VISIBLE);
			findViewById(R.id.pal_send_msg).setOnClickListener(this);
			findViewById(R.id.pal_add_asked).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.pal_add_asked))
					.setText(DataManger.state[friend.getStatus()]);
		} else if (friend.getStatus() == 2) {
			findViewById(R.id.pal_add_asked).setVisibility(View.VISIBLE);
			findViewById(R.id.pal_send_msg).setOnClickListener(this);
			findViewById(R.id.pal_send_msg).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.pal_add_asked))
					.setText(DataManger.state[friend.getStatus()]);
		}
	}

	/**
	 * Answers the request in friend as "accept" or "refuse"; only accept needs a group, so
	 * refusing works with group still null.
	 */
	private void saveKoNo(String onorno, String text) {
		Constant.map.clear();
		Constant.map.put("note", text);
		Constant.map.put("appid", friend.getAppid());
		if (onorno.equals("accept")) {
			Constant.map.put("groupid", group.getGroid());
		}
		// The type 7 handlers read "status" back from Constant.map to choose a toast and to
		// re-enable buttons, so the map must still hold this request.
		Constant.map.put("status", onorno);
		postNetWork(
				"https://api.doctorapp.example/client_b/v1.0/friend/oper?token=YOUR_API_TOKEN",
				Constant.getRequest(Constant.GSON.toJson(Constant.map)), 7);
	}

	/**
	 * 朋友列表-侧滑菜单分组
	 */
	private void iniFriendGroup() {
		// Group manager: it first shows the cached friend groups, then the type 1 fetch (with
		// withuser=1) replaces groups and rebuilds the list.
		setContentView(R.layout.layout_patient_group_add);
		ViewUtils.inject(this);
		MyUtils.setStatusBarHeight(FriendActivity.this);
		MyUtils.initTitle(FriendActivity.this,
				R.string.pal_group_manager, false);
		listGourp = (SwipeMenuListView) findViewById(R.id.patient_group_manager);
		initGroupList();

		findViewById(R.id.patient_group_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAdlertOrDelete("新建分组", "", true);
					}
				});
		btnBack.setOnClickListener(this);
		String url = "https://api.doctorapp.example/client_b/v1.0/friend/group?token=YOUR_API_TOKEN"
				+ "&withuser=1" + "&userid=" + userid;
		getNetWork(url, 1);
	}

	private void initGroupList() {
		// With no list yet, groups becomes the DataManger.friendgroups object itself, so adding or
		// removing here also changes the shared list; the new ArrayList is dropped.
		if (groups == null) {
			groups = new ArrayList<GroupEntity>();
			groups = DataManger.friendgroups;
		}
		Madapter = new CommonAdapter<GroupEntity>(this, groups,
				R.layout.layout_list_item_group) {

			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public void convert(final ViewHolder helper, GroupEntity item) {
				helper.getView(R.id.my_list_item_left_hint).setVisibility(
						View.VISIBLE);
				// The first row is the default group: it gets a no-delete icon and no delete
				// click.
				if (helper.getPosition() == 0) {
					helper.setImageResource(R.id.my_list_item_left_hint,
							R.drawable.no_delete);
				} else {
					helper.setImageResource(R.id.my_list_item_left_hint,
							R.drawable.btn_redpoint_selector);
					// The row index is stored as the tag so the click handler can read it into
					// position.
					helper.getView(R.id.my_list_item_left_hint).setTag(
							helper.getPosition());
					helper.getView(R.id.my_list_item_left_hint)
							.setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											position = (Integer) v.getTag();
											showMenuDelete();
										}
									});
				}
				helper.setText(R.id.my_list_item, item.getName());
				helper.setText(R.id.my_item_id, item.getGroid());
			}
		};
		listGourp.setAdapter(Madapter);
		listGourp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The default group at index 0 cannot be renamed.
				if (position == 0) {
					Toast.makeText(FriendActivity.this, "默认分组不可修改",
							Toast.LENGTH_SHORT).show();
				} else {
					FriendActivity.this.position = position;
					showAdlertOrDelete(
							"重命名分组",
							groups.get(position).getName(),
							false);
				}
			}
		});
		// The creator skips view type 0, so only rows after the default group get the delete menu.
		listGourp.setMenuCreator(createmenu());
		listGourp
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						// Swipe-menu delete records the row and asks for confirmation through the
						// same sheet as the red icon.
						FriendActivity.this.position = position;
						showMenuDelete();
						return true;
					}
				});
	}

	/**
	 * Confirmation sheet that deletes groups at position; the type 4 success handler removes that
	 * same entry.
	 */
	public void showMenuDelete() {
		ActionSheetDialog dialog = new ActionSheetDialog(FriendActivity.this)
				.builder();
		dialog.setTitle(getString(R.string.patient_group_menu_hint));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.addSheetItem(getString(R.string.remove),
				ActionSheetDialog.SheetItemColor.Red,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						Constant.map.clear();
						Constant.map.put("userid", userid);
						// The group id is taken from groups at the selected index; a successful
						// delete removes that entry.
						Constant.map.put("groupid",
								groups.get(
										FriendActivity.this.position).getGroid());
						postNetWork(
								"https://api.doctorapp.example/client_b/v1.0/group/del?token=YOUR_API_TOKEN",
										Constant.getRequest(Constant.GSON.toJson(Constant.map)), 4);
					}
				});
		dialog.show();
	}

	/**
	 * 显示 新建分组和修改分组
	 */
	private void showAdlertOrDelete(String title, final String edit,final boolean flag) {
		// With flag true the dialog creates a group, otherwise it renames the one at position;
		// edit is the current name shown in the box.
		final AddEditFragment addEditFragment = new AddEditFragment(this, title,
				edit, "请输入分组名");
		addEditFragment.show();
		addEditFragment.setListener(new AddEditFragment.OnClickListener() {
			@Override
			public void onClick(AddEditFragment fragment, Boolean flags,
					String text) {
				if (flags) {
					String resuText = text;
					// A rename to the unchanged name is rejected first, e.g. renaming "A" to "A"
					// shows pal_group_same, not the duplicate message.
					if (!edit.equals("")) {
						if (text.equals(edit)) {
							showToast(R.string.pal_group_same);
							return;
						}
					}
					for (GroupEntity groupitem : groups) {
						if (groupitem.getName().equals(resuText)) {
							showToast(R.string.pal_group_have);
							return;
						}
					}
					Constant.map.clear();
					Constant.map.put("userid", userid);
					Constant.map.put("name", resuText);
					Constant.map.put("typeid", "1");
					// Creation posts as type 0; rename adds the group id and posts as type 3,
					// whose handler renames groups at position.
					if (flag) {// 新建提交
						postNetWork(
								"https://api.doctorapp.example/client_b/v1.0/group/add?token=YOUR_API_TOKEN",
								Constant.getPatamterMap(), 0);
						fragment.dismiss();
						return;
					}
					Constant.map.put("groupid",
							groups.get(position).getGroid());
					postNetWork(
							"https://api.doctorapp.example/client_b/v1.0/group/edit?token=YOUR_API_TOKEN",
							Constant.getPatamterMap(), 3);
					fragment.dismiss();
				} else {
					fragment.dismiss();
				}
			}
		});
	}

	private SwipeMenuCreator createmenu() {
		return new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Rows of view type 0, the default group, get no menu.
				if (menu.getViewType() != 0) {
					createMenu(menu);
				}
			}

			@SuppressLint("InlinedApi")
			public void createMenu(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(R.color.red);
				// The delete item is 90dp wide after dp2px conversion.
				openItem.setWidth(dp2px(90));
				openItem.setTitle(getString(R.string.remove));
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden first; the title read next decides what the right-hand button
		// means on this screen.
		hideInput();
		String title = titleText.getText().toString();
		switch (v.getId()) {
		case R.id.pal_add_seek:
			MyUtils.showSeekactivty(FriendActivity.this, view, v, 0, null);
			break;
		case R.id.head_back:
			back();
			break;

		case R.id.head_right:
			// From the verification screen, the message is kept and the form opens as a new
			// request with the remark set to the friend's name.
			if (title.equals(getString(R.string.pal_add_verif))) {
				msg = pal_add_verify_name.getText().toString().trim();
				groupFlag = 0;
				verif = friend.getRealname();
				InitVeriftView();
			} else if (title.equals(getString(R.string.pal_add_friend1))) {
				String text = ((EditText) findViewById(R.id.pal_add_remark_name))
						.getText().toString().trim();

				// The button label tells a new request ("send") apart from accepting one
				// ("finish").
				if (btnRight.getText().toString().equals(getString(R.string.send))) {
					saveADDPal();
				} else {
					saveKoNo("accept", text);
				}
			} else if (title.equals(getString(R.string.more))) {
				// Editing needs a chosen group; without one a toast is shown and nothing is sent.
				if (group == null) {
					showToast(R.string.pal_frien_update_group, Toast.LENGTH_SHORT);
					return;
				}
				String text = ((EditText) findViewById(R.id.pal_add_remark_name))
						.getText().toString().trim();
				Constant.map.clear();
				Constant.map.put("userid", userid);
				// The friend id comes from DataManger.friendDoctor, the same object friend holds
				// on the edit path entered with code 7.
				Constant.map.put("friend", DataManger.friendDoctor.getUserid());
				Constant.map.put("groupid", group.getGroid());
				Constant.map.put("note", text);
				postNetWork(
						"https://api.doctorapp.example/client_b/v1.0/friend/edit?token=YOUR_API_TOKEN",
								Constant.getRequest(Constant.GSON.toJson(Constant.map)), 11);
			}
			break;
		case R.id.pal_phone:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Opens the system contacts picker with request code 0.
			startActivityForResult(intent, 0);
			break;
		case R.id.pal_wechat_yaoqing:
			weChat();
			break;
		case R.id.doc_detail_show:
			// The friend is published to DataManger.friendDoctor before the profile screen opens.
			DataManger.friendDoctor = friend;
			Intent profileIntent = new Intent(this, DoctorActivity.class);
			profileIntent.putExtra("userid", DataManger.friendDoctor.getUserid());
			startActivity(profileIntent);
			MyUtils.inActicity(this);
			break;
		case R.id.pal_add_yes:
			// Accepting from the detail opens the form on path 1 with the remark set to the
			// requester's name.
			groupFlag = 1;
			verif = friend.getRealname();
			InitVeriftView();
			break;
		case R.id.pal_add_no:
			// Both buttons stay disabled while the refusal is pending; a failed or rejected
			// refusal re-enables them.
			pal_add_yes.setClickable(false);
			pal_add_no.setClickable(false);
			saveKoNo("refuse", "");
			break;
		case R.id.pal_send_msg:
			Intent intents = new Intent(this, FriendChatActivity.class);
			intents.putExtra("typeInfo", 1);
			intents.putExtra("friendid", friend.getUserid());
			intents.putExtra("name", friend.getRealname());
			// Request code 101 makes onActivityResult mark this friend's messages read once the
			// chat returns.
			startActivityForResult(intents, 101);
			MyUtils.inActicity(this);
			break;
		case R.id.pal_add_group:
			groupFlag = 2;
			showGroupManagerList();
			break;
		case R.id.pal_friend_delete:
			showdeletefriend();
			break;
		}
	}

	private void showdeletefriend() {
		MyAlertDialog alertDialog = new MyAlertDialog(this, R.style.mystyle,
				"您将从好友列表中删除【" + friend.getRealname() + "】,请确定");
		alertDialog.show();
		alertDialog.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a which value of 1 sends the delete; any other value just closes the
				// dialog.
				if (which == 1) {
					Constant.map.clear();
					Constant.map.put("userid", userid);
					Constant.map.put("friend", friend.getUserid());
					postNetWork(
							"https://api.doctorapp.example/client_b/v1.0/friend/del?token=YOUR_API_TOKEN",
							Constant.getRequest(Constant.GSON.toJson(Constant.map)), 10);
				}
				dialog.dismiss();
			}
		});
	}

	private void back() {
		// Back navigation is chosen by the current screen's title, with backInteger and groupFlag
		// telling where it was entered from.
		String title = titleText.getText().toString();
		if (title.equals(getString(R.string.pal_add_friend))) {
			finish();
			MyUtils.outActicity(this);
		} else if (title.equals(getString(R.string.pal_add_verif))) {
			// Entered straight at verification (codes 5 and 11) the activity finishes; otherwise
			// it returns to the possible-friends list.
			if (backInteger == 11 || backInteger == 5) {
				finish();
				MyUtils.outActicity(FriendActivity.this);
			} else {
				flag = true;
				initView();
			}
		} else if (title.equals(getString(R.string.pal_add_friend1))) {
			if (backInteger == 9) {
				finish();
				MyUtils.outActicity(this);
				return;
			}
			// groupFlag picks the screen that opened the form: 0 the verification screen, 1 the
			// request detail, 3 the request list.
			if (groupFlag == 0) {
				flag = true;
				showVerifyMessage(false);
			} else if (groupFlag == 1) {
				flag = true;
				showPalNotActicrty("");
			} else if (groupFlag == 3) {
				flag = true;
				initFriendNotView();
			}

		} else if (title.equals(getString(R.string.pal_friend_not_hint))) {
			// Result 200 is returned only if a request was answered during this visit.
			if (isChange) {
				setResult(200);
			}
			finish();
			MyUtils.outActicity(this);
		} else if (title.equals(getString(R.string.pal_swtich_group))) {
			// Leaving the group picker goes back to the form for paths 1 to 3; for path 0 it goes
			// to the possible-friends list.
			if (groupFlag == 0) {
				flag = true;
				initView();
			} else if (groupFlag == 1) {
				flag = true;
				// The form is built and then at once replaced by the request detail, so the detail
				// is the screen that remains.
				InitVeriftView();
				showPalNotActicrty("");
			} else if (groupFlag == 2) {
				flag = true;
				InitVeriftView();
			} else if (groupFlag == 3) {
				flag = true;
				InitVeriftView();
			}
		} else if (title.equals(getString(R.string.pal_add_data_not)) ) {
			flag = true;
			initFriendNotView();
		} else if (title.equals(getString(R.string.my_data)) ) {
			// Codes 7 and 10 finish from this title; code 0 returns to the possible-friends list.
			if (backInteger == 7 || backInteger == 10) {
				finish();
				MyUtils.outActicity(FriendActivity.this);
			} else if (backInteger == 0) {
				initView();
			}

		} else if (title.equals(getString(R.string.pal_group_manager)) ) {// 朋友列表-侧滑菜单分组
			finish();
			MyUtils.outActicity(FriendActivity.this);
		} else if (title.equals(getString(R.string.more)) ) {
			// Leaving the edit form without saving returns result 100.
			setResult(100);
			finish();
			MyUtils.outActicity(FriendActivity.this);
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated press of the back key runs back().
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return false;
		}
		return false;
	}

	// GET请求并解析JSON
	private void getNetWork(String url, final Integer requestType) {
		TwitterRestClient.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				// Responses that verifJsonGetResult does not report as 0 skip parsing and only
				// stop any refresh or load-more spinner.
				if (JsonType.verifJsonGetResult(json) == 0) {
					switch (requestType) {
					case 0:
						// Type 0 parses the request detail into friend and renders it.
						friend = Constant.GSON.fromJson(json, Doctor.class);
						initPalNotData();
						break;
					case 1:
						groups = Constant.GSON.fromJson(json,
								new TypeToken<List<GroupEntity>>() {
								}.getType());
						initGroupList();
						break;
					case 2:
						DataManger.friendEntities = Constant.GSON.fromJson(
								json, new TypeToken<List<Doctor>>() {
								}.getType());

						if (groupFlag != null && groupFlag == 1
								|| groupFlag == 3) {
							flag = true;
							initFriendNotView();
						}
						break;

					case 3:
						if (((PullToRefreshScrollView) findViewById(R.id.scrollview))
								.isRefreshing()) {
							((PullToRefreshScrollView) findViewById(R.id.scrollview))
									.onRefreshComplete();
						}
						// Type 3 ends the pull-to-refresh first, then replaces the cached request
						// list and redraws it.
						DataManger.friendEntities = Constant.GSON.fromJson(
								json, new TypeToken<List<Doctor>>() {
								}.getType());
						friendNotData();
						break;
					case 4:// 加载更多
						page++;
						pullList.getMoreComplete();
						List<Doctor> listdoc = Constant.GSON.fromJson(json,
								new TypeToken<List<Doctor>>() {
								}.getType());
						// Fewer than 40 items counts as the last page, e.g. 12 items shows "no
						// more data" and stops load-more, yet those 12 are still appended.
						if (listdoc.size() < 40) {
							showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
							pullList.setNoMore();
						}
						doctors.addAll(listdoc);
						// The adapter is built on the first page and only notified for later ones.
						if (doctorsAdapter != null) {
							doctorsAdapter.notifyDataSetChanged();
						} else {
							LoadListView();
						}
						break;
					}
				} else {
					if (requestType == 3) {
						((PullToRefreshScrollView) findViewById(R.id.scrollview)).onRefreshComplete();
					} else if (requestType == 4) {
						pullList.getMoreComplete();
						showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
						pullList.setNoMore();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On network failure the HUD is dismissed and any refresh or load-more spinner is
				// stopped before the network toast.
				SimpleHUD.dismiss();
				if (requestType == 3) {
					((PullToRefreshScrollView) findViewById(R.id.scrollview))
							.onRefreshComplete();
				} else if (requestType == 4) {
					pullList.getMoreComplete();
					showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
					pullList.setNoMore();
				}
				showToast(R.string.network, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * post请求
	 * 
	 * @param url
	 * @param value
	 * @param requestType
	 */
	private void postNetWork(String url, RequestParams value,
			final Integer requestType) {
		// 只记录地址部分，不输出带token的查询串
		MyUtils.println("url==" + url.split("\\?")[0] + "=params==" + value.toString());
		TwitterRestClient.post(url, value, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				MyUtils.println("json" + response);
				try {
					// Only responses that verifJson accepts are dispatched by request type; the
					// rest show the server's errmsg.
					if (JsonType.verifJson(response.toString())) {
						switch (requestType) {
						case 0:// add group
							JSONObject object = new JSONObject(response);
							showToast(getString(R.string.patient_menu_add_group) + getString(R.string.succeed), Toast.LENGTH_SHORT);
							GroupEntity e = new GroupEntity();
							e.setGroid(object.getString("groupid"));
							// The name is read back from Constant.map, which still holds this
							// request's fields only if nothing else reset it meanwhile.
							e.setName(Constant.map.get("name"));
							groups.add(e);
							Madapter.notifyDataSetChanged();
							// The adapter and menu creator are set again so the list is rebuilt
							// with the new row.
							listGourp.setAdapter(Madapter);
							listGourp.setMenuCreator(createmenu());
							// 通知分组变更
							MessageEntity messageEntity = new MessageEntity();
							// Action 16 is posted on EventBus after each group or friend change
							// here.
							messageEntity.setAction(16);
							EventBus.getDefault().post(messageEntity);
							break;
						case 1:// 标记已读
							MessageEntity me = new MessageEntity();
							me.setAction(4);
							EventBus.getDefault().post(me);
							break;
						case 3://update
							showToast(getString(R.string.update) + getString(R.string.succeed));
							// The renamed row is groups at position, which must still be the row
							// chosen when the dialog opened.
							groups.get(position).setName(Constant.map.get("name"));
							Madapter.notifyDataSetChanged();
							// 通知分组变更
							MessageEntity ms = new MessageEntity();
							ms.setAction(16);
							EventBus.getDefault().post(ms);
							break;
						case 4:// del
							showToast(getString(R.string.remove) + getString(R.string.succeed), Toast.LENGTH_SHORT);
							// Removes the entry at position, the one whose id was sent in the
							// delete request.
							groups.remove(groups.get(position));
							Madapter.notifyDataSetChanged();
							listGourp.setAdapter(Madapter);
							listGourp.setMenuCreator(createmenu());
							// 通知分组变更
							MessageEntity msg = new MessageEntity();
							msg.setAction(16);
							EventBus.getDefault().post(msg);
							break;
						case 7:// 处理好友申请
							MessageEntity msgs = new MessageEntity();
							// Action -13 is posted after a friend request has been answered.
							msgs.setAction(-13);
							EventBus.getDefault().post(msgs);
							isChange = true;
							if (Constant.map.get("status").equals("accept")) {
								showToast(getString(R.string.pal_add_friend1) + getString(R.string.succeed), Toast.LENGTH_SHORT);
							} else {
								showToast("好友申请已忽略", Toast.LENGTH_SHORT);
							}
							flag = true;
							// 刷新朋友请求页面数据
							initFriendNotView();
							break;
						case 8:// 添加好友
							showToast(R.string.pal_add_ok_toast, Toast.LENGTH_SHORT);
							flag = true;
							// Entered with code 9 or 11 the activity finishes with result 200;
							// otherwise it returns to the possible-friends list.
							if (backInteger == 9 || backInteger == 11) {
								setResult(200);
								finish();
								MyUtils.outActicity(FriendActivity.this);
							} else {
								initView();
							}

							break;
						case 9:
							JSONObject objects = new JSONObject(response);
							showToast(getString(R.string.patient_menu_add_group) + getString(R.string.succeed), Toast.LENGTH_SHORT);
							GroupEntity groupe = new GroupEntity();
							groupe.setGroid(objects.getString("groupid"));
							groupe.setName(Constant.map.get("name"));
							DataManger.friendgroups.add(groupe);
							// The new group starts with an empty member list.
							DataManger.friendgroups.get(DataManger.friendgroups.size() - 1).setUserList(new ArrayList<Doctor>());
							adapter.notifyDataSetChanged();
							MessageEntity messag = new MessageEntity();
							messag.setAction(16);
							EventBus.getDefault().post(messag);
							break;
						case 10:// 删除好友
							showToast(getString(R.string.remove) + "好友"+ getString(R.string.succeed));
							// The friend count is lowered by one but never below zero.
							if (DataManger.PALNUMBERS > 0) {
								DataManger.PALNUMBERS = DataManger.PALNUMBERS - 1;
							}
							MessageEntity messageE = new MessageEntity();
							messageE.setAction(16);
							EventBus.getDefault().post(messageE);
							setResult(102);
							finish();
							MyUtils.outActicity(FriendActivity.this);
							break;
						case 11:// 更新成功
							showToast(getString(R.string.update) + getString(R.string.succeed));
							// The saved group and note are copied into DataManger.friendDoctor
							// before finishing with result 200.
							DataManger.friendDoctor.setGroup(group.getName());
							DataManger.friendDoctor.setGroupid(group.getGroid());
							DataManger.friendDoctor.setNote(verif);
							setResult(200);
							finish();
							MyUtils.outActicity(FriendActivity.this);
							break;
						}
					} else {
						// A rejected refusal re-enables the accept and refuse buttons so the user
						// can try again.
						if (requestType == 7 && Constant.map.get("status").equals("refuse")) {
							pal_add_yes.setClickable(true);
							pal_add_no.setClickable(true);
						}
						JSONObject object = new JSONObject(response);
						// Error code 998 on a mark-read request produces no toast; other errors
						// show errmsg.
						if(requestType == 1 && object.getInt("errcode") == 998) {
						} else {
							showToast(object.getString("errmsg") + "", Toast.LENGTH_SHORT);
						}
					}
				} catch (JSONException e) {
					// JSON parse errors are logged with the raw response and otherwise ignored.
					e.printStackTrace();
					Log.v("TAG", response.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SimpleHUD.dismiss();
				// A failed refusal re-enables the buttons, as in the rejected case.
				if (requestType == 7 && Constant.map.get("status").equals("refuse")) {
					pal_add_yes.setClickable(true);
					pal_add_no.setClickable(true);
				}
				showToast(R.string.network);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		// Request code 100 slides view down from minus MyUtils.seekheight to its place over 1000
		// ms and keeps the end position.
		case 100:
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-MyUtils.seekheight, 0);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			view.setAnimation(animation);
			break;
		case 101:
			// After the chat returns, that friend's messages are marked read with request type 1.
			if (friend != null) {
				Constant.map.clear();
				Constant.map.put("userid", userid);
				Constant.map.put("fromuser", friend.getUserid());
				postNetWork("https://api.doctorapp.example/client_b/v1.0/friend/read?token=YOUR_API_TOKEN",
						Constant.getPatamterMap(), 1);
			}
			break;
		}
	}

	/**
	 * 微信邀请
	 */
	private void weChat() {
		// ShareSDK is initialised before the platform is looked up.
		ShareSDK.initSDK(this);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// The share goes to the WechatFavorite platform even though the parameters are
		// Wechat.ShareParams.
		Platform wechat = ShareSDK.getPlatform(WechatFavorite.NAME);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setText(DataManger.doctor.getRealname() + "医生邀请你");
		sp.setImageUrl(OSSService.getInstance().getImageUrl(DataManger.doctor.getHeadurl()));
		sp.setUrl("wwww.baidu.com");
		// All three callbacks are empty, so the share result is not reported to the user.
		wechat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform platform, int arg1) {
			}
		});
		wechat.share(sp);
	}

}
