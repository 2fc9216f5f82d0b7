/*
 * Shows a work group's owner, admins and ordinary members, with search, paged loading and, for
 * users whose isadmin value is above zero, swipe menus to promote, demote or remove people.
 * onCreate reads the WorkGroupsEntity from the intent extra "entity", then showMainactity sends
 * the first GET; its reply fills groupMember, and initData uses it to build the owner row and the
 * two MemberAdapter lists. Every server call goes through getGetNetWork or netWorkPost, and an
 * integer requestType decides how each reply is handled. A successful change feeds into a type 4
 * GET that rebuilds the lists, and back() returns result code 101 saying whether anything changed.
 */
package com.galnolia.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.data.OSSService;
import com.galnolia.entity.DeptMemberEntity;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.json.JsonSyntaxException;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组成员
 */
public class GroupMemberActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.head_back)
	private ImageButton btnback;
	@ViewInject(R.id.head_right)
	private Button btnright;

	@ViewInject(R.id.work_group_member_qunzhu_number)
	private TextView groupNum;
	/**
	 * Owner row: shown and made clickable only when the reply carries at least one owner, and
	 * onClick then opens that owner's profile.
	 */
	@ViewInject(R.id.list_item_left_back)
	private LinearLayout ownerLayout;
	@ViewInject(R.id.list_item_left_hint)
	private CircleImg zhuImage;
	@ViewInject(R.id.list_item)
	private TextView zhuName;
	@ViewInject(R.id.list_item_text)
	private TextView zhujon;
	@ViewInject(R.id.list_empty_toast)
	private TextView list_empty_toast;

	@ViewInject(R.id.work_dept_member_admin_number)
	private TextView textAdminNumber;
	@ViewInject(R.id.member_layout)
	LinearLayout member_layout;

	@ViewInject(R.id.work_dept_member_number)
	private TextView textNumber;
	@ViewInject(R.id.admin_layout)
	LinearLayout admin_layout;
	@ViewInject(R.id.work_dept_member_admin_list)
	private SwipeMenuListView adminlist;
	@ViewInject(R.id.work_dept_member_list)
	private SwipeMenuListView memberList;

	/**
	 * Both adapters are rebuilt by each initData; adapterMember is also the one load-more notifies
	 * after appending rows.
	 */
	MemberAdapter adapterAdmin;
	MemberAdapter adapterMember;

	private WorkGroupsEntity groupsEntity;
	/**
	 * Set after any successful add or remove post; back() reports it as the extra ischange, 1 or
	 * 0.
	 */
	private boolean ischange;

	/**
	 * Copied from groupsEntity.getIsadmin(): above zero unlocks swipe menus and row menu buttons,
	 * below zero hides the invite button, and zero does neither.
	 */
	private Integer admin = -1;
	/**
	 * Latest parsed member reply: null until the first type 0 GET succeeds, and replaced whole by
	 * each type 4 reload.
	 */
	private DeptMemberEntity groupMember;
	SystemInfo mobileInfo;
	@ViewInject(R.id.PullToRefreshScrollView)
	PullToRefreshScrollView scrollview;
	// 搜索
	@ViewInject(R.id.patient_search_text)
	private EditText search_member;
	@ViewInject(R.id.search_list)
	private SwipeMenuListView search_list;
	/**
	 * Results of the latest search, replaced by each type 2 reply and cleared when the server
	 * reports no result.
	 */
	private List<Doctor> groupSearch;
	private CommonAdapter<Doctor> searchAdapter;
	@ViewInject(R.id.member_total)
	private LinearLayout member_total;

	/**
	 * Row index of the swipe menu last used. The dialog callbacks read it later, after the menu
	 * handler has returned, so it is kept in a field rather than the handler's parameter.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_work_group_member);
		ViewUtils.inject(this);
		MyUtils.setStatusBarHeight(this);
		mobileInfo = new SystemInfo(this);
		MyUtils.initTitle(this, R.string.work_group_member1, true);
		btnright.setText(R.string.yaoqing);
		// groupsEntity is dereferenced right after this and throughout the class, so the extra
		// must be present.
		groupsEntity = (WorkGroupsEntity) this.getIntent().getSerializableExtra(
				"entity");
		admin = groupsEntity.getIsadmin();
		showMainactity();
		// Pulling up from the bottom triggers load-more, not a full refresh.
		scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		scrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// With no members loaded there is no cursor to page from, so the pull is ended at
				// once.
				if (groupMember == null || groupMember.getMember() == null
						|| groupMember.getMember().size() <= 0) {
					scrollview.onRefreshComplete();
				} else {
					int size = groupMember.getMember().size();
					if (size >= 0) {
						// The page cursor is the userid of the last member row currently held; the
						// reply is handled as type 3 and appended.
						getGetNetWork(
								"https://api.app.example/client_b/v1.2/member?token=YOUR_API_TOKEN"
										+ "&teamid="
										+ groupsEntity.getTeaid()
										+ "&last="
										+ groupMember.getMember().get(size - 1)
												.getUserid(), 3);
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		search_list.removeAllViewsInLayout();
		scrollview.clearDisappearingChildren();
		super.onDestroy();
	}

	/**
	 * 获取页面数据并显示
	 */
	private void showMainactity() {
		btnright.setOnClickListener(this);
		btnback.setOnClickListener(this);
		// Each edit fires a new type 2 search; clearing the field restores the normal member view
		// without a request.
		search_member.addTextChangedListener(new TextWatcher() {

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
				if (null != s && s.length() > 0) {
					search_list.setVisibility(View.VISIBLE);
					member_total.setVisibility(View.GONE);
					// The keyword is URI-encoded so spaces and non-ASCII names survive in the
					// query string.
					getGetNetWork(
							"https://api.app.example/client_b/v1.0/team/member?token=YOUR_API_TOKEN"
									+ "&teamid="
									+ groupsEntity.getTeaid() + "&keyword="
									+ Uri.encode(s.toString()),
							2);
				} else {
					search_list.setVisibility(View.GONE);
					member_total.setVisibility(View.VISIBLE);
				}
			}
		});

		// A negative isadmin hides the invite button; zero or above keeps it.
		if (groupsEntity.getIsadmin() < 0) {
			btnright.setVisibility(View.GONE);
		}
		// The HUD stays up until getGetNetWork dismisses it in either callback.
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load),
				true);
		// last=0 asks for the first page; the reply is handled as type 0.
		getGetNetWork(
				"https://api.app.example/client_b/v1.2/member?token=YOUR_API_TOKEN"
						+ "&teamid=" + groupsEntity.getTeaid() + "&last=0", 0);

	}

	private void initData() {
		SimpleHUD.dismiss();
		// The admin header shows the admins held over groupsEntity's member total; for example, 2
		// admins in a group of 10 gives (2/10).
		textAdminNumber.setText(getString(R.string.work_dept_member_text_admin)
				+ "("
				+ (groupMember.getAdmin() == null ? 0 : groupMember.getAdmin()
						.size()) + "/" + groupsEntity.getMember() + ")");
		// The ordinary count is the total minus the admins minus one for the owner: with 10 in
		// total and 2 admins this reads (7/10). A null member list shows 0.
		textNumber.setText(getString(R.string.work_dept_member_text_menber)
				+ "("
				+ (groupMember.getMember() != null ? groupsEntity.getMember()
						- (groupMember.getAdmin() == null ? 0 : groupMember.getAdmin().size()) - 1 : 0) + "/"
				+ groupsEntity.getMember() + ")");
		// 群主
		initqunzhu();
		// 副管理员
		adminUser();
		// 成员
		initMember();

	}

	/**
	 * Fills the owner row from the first entry of getOwner(); with no owner the row keeps its
	 * layout's visibility and gets no click listener.
	 */
	private void initqunzhu() {
		if (groupMember.getOwner() != null
				&& groupMember.getOwner().size() > 0) {
			groupNum.setVisibility(View.VISIBLE);
			ownerLayout.setVisibility(View.VISIBLE);
			// A null headurl or the value "1" leaves the default image in place; otherwise a fixed
			// suffix is appended to the OSS image URL.
			if (groupMember.getOwner().get(0).getHeadurl() != null
					&& !groupMember.getOwner().get(0).getHeadurl()
							.equals("1")) {
				ImageLoader.getInstance().displayImage(
						OSSService.getInstance().getImageUrl(
								groupMember.getOwner().get(0).getHeadurl())
								+ "@100w_100h_100q.jpg", zhuImage,
						MyUtils.getOptions());
			}

			zhuName.setText(groupMember.getOwner().get(0).getRealname()
					+ "\t\t"
					+ MyUtils.obj2String(groupMember.getOwner().get(0).getJob())
					+ "\t\t"
					+ MyUtils.obj2String(groupMember.getOwner().get(0)
							.getTeachjob()));
			zhujon.setText(MyUtils.obj2String(groupMember.getOwner().get(0)
					.getHospital())
					+ "\t\t"
					+ MyUtils.obj2String(groupMember.getOwner().get(0)
							.getDept()));
			ownerLayout.setOnClickListener(this);
		}
	}

	/**
	 * 副管理员
	 */
	private void adminUser() {
		if (groupMember.getAdmin() != null
				&& groupMember.getAdmin().size() > 0) {

			admin_layout.setVisibility(View.VISIBLE);
			// true tells the adapter that its row buttons open adminlist's menu rather than
			// memberList's.
			adapterAdmin = new MemberAdapter(groupMember.getAdmin(), true);
			adminlist.setAdapter(adapterAdmin);
			adminlist.setFocusable(false);
			adminlist.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(GroupMemberActivity.this,
							DoctorInfoActivity.class);
					intent.putExtra("userid", groupMember.getAdmin()
							.get(position).getUserid());
					startActivity(intent);
					MyUtils.inActicity(GroupMemberActivity.this);
				}
			});
			// Only managers get swipe menus. Index 0 is the titled item from showMenu and index 1
			// is the remove item.
			if (admin > 0) {
				adminlist
						.setMenuCreator(showMenu("取消管理员"));
				adminlist
						.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(int position,
									SwipeMenu menu, int index) {
								// Saved in the field because the confirm callback below runs after
								// this handler returns.
								GroupMemberActivity.this.position = position;
								switch (index) {
								case 0://取消管理员

									MyAlertDialog cancelDialog = new MyAlertDialog(
											GroupMemberActivity.this,
											R.style.mystyle,
											getString(R.string.cancel_admin_alert1)
													+ groupMember
															.getAdmin()
															.get(position)
															.getRealname()
													+ getString(R.string.cancel_admin_alert2));
									cancelDialog
											.setListener(new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Only which == 1 from MyAlertDialog sends the
													// request; the dialog is dismissed in every case.
													if (which == 1) {// 副管理员

														// Type 2 makes saveRemove add delete=0; the removal
														// case below uses the same endpoint with type 3,
														// which adds delete=1.
														saveRemove(
																"https://api.app.example/client_b/v1.0/team/deladmin?token=YOUR_API_TOKEN",
																"admin",
																groupMember
																		.getAdmin()
																		.get(GroupMemberActivity.this.position)
																		.getUserid(),
																2);

													}

													dialog.dismiss();
												}
											});
									cancelDialog.show();
									break;
								case 1://删除成员
									MyAlertDialog delDialog = new MyAlertDialog(
											GroupMemberActivity.this,
											R.style.mystyle,
											getString(R.string.del_member_alert1)
													+ groupMember
															.getAdmin()
															.get(position)
															.getRealname()
													+ getString(R.string.del_member_alert2));
									delDialog
											.setListener(new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == 1) {// 副管理员
														saveRemove(
																"https://api.app.example/client_b/v1.0/team/deladmin?token=YOUR_API_TOKEN",
																"admin",
																groupMember
																		.getAdmin()
																		.get(GroupMemberActivity.this.position)
																		.getUserid(),
																3);

													}
													dialog.dismiss();
												}
											});
									delDialog.show();
									break;

								}

								return true;
							}
						});
			}

		} else {
			admin_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Mirrors adminUser for ordinary members, but with a promote item in place of the demote item.
	 */
	private void initMember() {
		if (groupMember.getMember() != null
				&& groupMember.getMember().size() > 0) {
			member_layout.setVisibility(View.VISIBLE);
			adapterMember = new MemberAdapter(groupMember.getMember(), false);
			memberList.setAdapter(adapterMember);
			memberList.setFocusable(false);
			memberList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(GroupMemberActivity.this,
							DoctorInfoActivity.class);
					intent.putExtra("userid", groupMember.getMember()
							.get(position).getUserid());
					startActivity(intent);

					MyUtils.inActicity(GroupMemberActivity.this);
				}
			});
			// Same manager-only rule as the admin list; index 0 promotes and index 1 removes.
			if (admin > 0) {
				memberList
						.setMenuCreator(showMenu("设为管理员"));
				memberList
						.setOnMenuItemClickListener(new OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(int position,
									SwipeMenu menu, int index) {
								GroupMemberActivity.this.position = position;
								switch (index) {
								case 0://设为管理员
									MyAlertDialog addDialog = new MyAlertDialog(
											GroupMemberActivity.this,
											R.style.mystyle,
											getString(R.string.add_admin_alert1)
													+ groupMember
															.getMember()
															.get(position)
															.getRealname()
													+ getString(R.string.add_admin_alert2));
									addDialog
											.setListener(new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == 1) {

														// Promotion posts to team/admin as type 4, so
														// saveRemove adds no delete key.
														saveRemove(
																"https://api.app.example/client_b/v1.0/team/admin?token=YOUR_API_TOKEN",
																"admin",
																groupMember
																		.getMember()
																		.get(GroupMemberActivity.this.position)
																		.getUserid(),
																4);

													}

													dialog.dismiss();
												}
											});
									addDialog.show();
									break;
								case 1://删除成员
									MyAlertDialog delDialog = new MyAlertDialog(
											GroupMemberActivity.this,
											R.style.mystyle,
											getString(R.string.del_member_alert1)
													+ groupMember
															.getMember()
															.get(position)
															.getRealname()
													+ getString(R.string.del_member_alert2));
									delDialog
											.setListener(new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == 1) {// 普通成员
														// Ordinary members are removed through deluser with
														// the key "member" and type 5, again without a
														// delete key.
														saveRemove(
																"https://api.app.example/client_b/v1.0/team/deluser?token=YOUR_API_TOKEN",
																"member",
																groupMember
																		.getMember()
																		.get(GroupMemberActivity.this.position)
																		.getUserid(),
																5);

													}
													dialog.dismiss();
												}
											});
									delDialog.show();
									break;

								}

								return true;
							}
						});
			}
		} else {
			member_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a fresh CommonAdapter over groupSearch on every non-empty reply. A null or empty
	 * result hides both lists and shows the empty-hint text instead.
	 */
	private void initSearchView() {
		if (groupSearch != null && groupSearch.size() > 0) {
			search_list.setVisibility(View.VISIBLE);
			member_total.setVisibility(View.GONE);
			searchAdapter = new CommonAdapter<Doctor>(this, groupSearch,
					R.layout.layout_list_item8_button) {

				@Override
				public void convert(com.galnolia.adapter.ViewHolder helper, Doctor item) {
					helper.setImageByUrl(R.id.list_item_left_hint, OSSService
							.getInstance().getImageUrl(item.getHeadurl()));
					helper.setText(
							R.id.list_item,
							item.getRealname()
									+ "\t\t"
									+ MyUtils.obj2String(item.getJob()));
					helper.setText(
							R.id.list_item_text,
							MyUtils.obj2String(item.getHospital())
									+ "\t\t"
									+ MyUtils.obj2String(item.getDept()));
				}
			};
			search_list.setAdapter(searchAdapter);
			search_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(GroupMemberActivity.this,
							DoctorInfoActivity.class);
					intent.putExtra("userid", groupSearch.get(position)
							.getUserid());
					startActivity(intent);
					MyUtils.inActicity(GroupMemberActivity.this);
				}
			});
			list_empty_toast.setVisibility(View.GONE);
		} else {
			member_total.setVisibility(View.GONE);
			search_list.setVisibility(View.GONE);
			list_empty_toast.setVisibility(View.VISIBLE);
			list_empty_toast.setText(R.string.work_menu_subscribe_no_member);
		}
	}

	/**
	 * Returns a creator that adds two items in a fixed order: the titled item (index 0, 120dp) and
	 * then the remove item (index 1, 70dp). The menu click handlers switch on that index.
	 */
	private SwipeMenuCreator showMenu(final String title) {
		return new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// getItemViewType returns -1 for the row whose userid matches the inherited
				// userid, so that row gets no menu items and cannot act on itself.
				if (menu.getViewType() != -1) {
					SwipeMenuItem openItem = new SwipeMenuItem(
							getApplicationContext());
					openItem.setBackground(R.color.openmenu);
					openItem.setWidth(dp2px(120));
					openItem.setTitle(title);
					openItem.setTitleSize(18);
					openItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(openItem);

					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(R.color.red);
					deleteItem.setWidth(dp2px(70));
					deleteItem.setTitle(getString(R.string.remove));
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);

					menu.addMenuItem(deleteItem);
				}
			}
		};
	}

	/**
	 * 保存或删除
	 * 
	 * @param url
	 * @param name
	 * @param value
	 * @param requestType
	 */
	private void saveRemove(String url, String name, String value,
			Integer requestType) {
		// Constant.map is shared and static, so it is cleared first to drop keys left by an
		// earlier request such as an error report.
		Constant.map.clear();
		// This is the inherited userid, the same value that rows are compared with in
		// MemberAdapter.
		Constant.map.put("userid", userid);
		Constant.map.put("teamid", groupsEntity.getTeaid());
		Constant.map.put(name, value);
		// Only types 2 and 3 carry a delete flag, 0 and 1 respectively; types 4 and 5 send none.
		if (requestType == 2) {
			Constant.map.put("delete", "0");
		} else if (requestType == 3) {
			Constant.map.put("delete", "1");
		}
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading_submit),
				true);
		netWorkPost(url, Constant.getRequest(Constant.GSON.toJson(Constant.map)),
				requestType);
	}

	/**
	 * 网络数据
	 * 
	 * @param url
	 * @param params
	 * @param requestType
	 *            //2:取消管理员 3:删除管理员 4:设为管理员 5:删除成员 7:错误上报
	 * 
	 */
	private void netWorkPost(String url, RequestParams params,
			final Integer requestType) {
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {

				// On a valid reply, every request except an error report sets ischange and reloads
				// the full list as type 4; that reload also dismisses the HUD.
				if (JsonType.verifJson(json)) {
					if (requestType != 7) {
						ischange = true;
						getGetNetWork(
								"https://api.app.example/client_b/v1.0/team/member?token=YOUR_API_TOKEN"
										+ "&teamid="
										+ groupsEntity.getTeaid()
										+ "&keyword=-1", 4);

					}

				} else if (requestType != 7) {// 错误上报本身出错时不再上报
					SimpleHUD.dismiss();
					try {

						// The body is parsed twice. A missing errcode or errmsg throws
						// JSONException, which skips both the toast and the report.
						int errcode = new JSONObject(json).getInt("errcode");
						String errmsg = new JSONObject(json)
								.getString("errmsg");
						showToast(errmsg, Toast.LENGTH_SHORT);
						Constant.map.clear();
						Constant.map.put("errcode", errcode + "");
						// The device name and a screen tag are appended to the message before it
						// is posted as type 7.
						Constant.map.put("errmsg", errmsg + "安卓手机"
								+ mobileInfo.getDeviceName()
								+ ",tag:groupmemberactivity");
						netWorkPost(
								"https://api.app.example/client_b/v1.0/error?token=YOUR_API_TOKEN",
								Constant.getPatamterMap(), 7);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Transport failures only toast; nothing is reported or retried.
				SimpleHUD.dismiss();
				showToast(R.string.network);
			}

		});
	}

	/**
	 * 网络数据
	 * 
	 * @param url
	 * @param requestType
	 *            //0：详细信息 2:搜索 3:加载更多 4:刷新
	 */
	private void getGetNetWork(String url, final Integer requestType) {
		TwitterRestClient.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {

				// A result of 0 takes the data path. A result of 1 is handled below as an empty
				// result, but only for search and load-more.
				if (JsonType.verifJsonGetResult(result) == 0) {
					switch (requestType) {
					case 0:
						// 详细列表
						String results = DataUtls.getResults(result);
						// Type 0 unwraps the payload with DataUtls.getResults before parsing,
						// whereas search (type 2) parses the raw reply.
						groupMember = Constant.GSON.fromJson(
								results,
								DeptMemberEntity.class);
						initData();
						break;
					case 2:
						// 搜索
						groupSearch = Constant.GSON
								.fromJson(result, new TypeToken<List<Doctor>>() {
								}.getType());

						initSearchView();
						break;
					case 3://加载更多
						scrollview.onRefreshComplete();
						String resultMore = DataUtls
								.getResults(result);
						List<Doctor> doctors = Constant.GSON
								.fromJson(
										resultMore,
										new TypeToken<List<Doctor>>() {
										}.getType());
						// Fewer than 20 rows is taken as the last page, but those rows are still
						// appended.
						if (doctors.size() < 20) {
							showToast(getString(R.string.no_more_data));
						}
						// Load-more fires only when groupMember has members, and initMember has
						// then already built adapterMember over this same list.
						groupMember.getMember().addAll(doctors);
						adapterMember.notifyDataSetChanged();
						break;
					default:
						break;
					}
				} else if (JsonType.verifJsonGetResult(result) == 1) {
					if (requestType == 2) {
						// With an existing adapter the old results are cleared first;
						// initSearchView then shows the empty hint in both branches.
						if (null != groupSearch && searchAdapter != null) {
							groupSearch.clear();
							searchAdapter.notifyDataSetChanged();
							initSearchView();
						} else {
							initSearchView();
						}
					} else if (requestType == 3) {
						scrollview.onRefreshComplete();
						showToast(getString(R.string.no_more_data));
					}
				}
				// Type 4 is handled outside the status check: the raw reply is parsed as
				// DeptMemberEntity whatever verifJsonGetResult returned, and a syntax error is
				// only logged.
				if (requestType == 4) {
					try {
						groupMember = Constant.GSON.fromJson(result,
								DeptMemberEntity.class);
						initData();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				// The HUD is dismissed after every reply, including types that never showed it.
				SimpleHUD.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SimpleHUD.dismiss();
				// Ends any pending pull so the refresh indicator does not stay stuck after a
				// failure.
				scrollview.onRefreshComplete();
				showToast(R.string.network);
			}
		});

	}

	/**
	 * 成员
	 * 
	 */
	class MemberAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this with the caller's list reference, so load-more's addAll
		 * shows up here after notifyDataSetChanged.
		 */
		private List<Doctor> list = new ArrayList<Doctor>();
		/**
		 * Picks which SwipeMenuListView the row's menu button opens.
		 */
		private boolean isAdmin;

		public MemberAdapter(List<Doctor> list, boolean isAdmin) {

			this.list = list;
			this.isAdmin = isAdmin;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_list_item8_button, null);
				holder = new ViewHolder();
				holder.doctorHead = (CircleImg) convertView
						.findViewById(R.id.list_item_left_hint);
				holder.doctorName = (TextView) convertView
						.findViewById(R.id.list_item);
				holder.doctordpet = (TextView) convertView
						.findViewById(R.id.list_item_text);
				holder.btnMenu = (ImageView) convertView
						.findViewById(R.id.list_item_menu);
				holder.view = convertView;

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind because recycled views carry an old index; the menu button reads
			// it through the holder tag.
			holder.position = position;
			Doctor item = list.get(position);
			if (item.getHeadurl() != null && !item.getHeadurl().equals("1")) {

				ImageLoader.getInstance().displayImage(
						OSSService.getInstance().getImageUrl(item.getHeadurl()),
						holder.doctorHead, MyUtils.getOptions());
			}
			holder.doctorName.setText(item.getRealname() + "\t\t"
					+ MyUtils.obj2String(item.getJob()) + "\t\t"
					+ MyUtils.obj2String(item.getTeachjob()));
			holder.doctordpet.setText(MyUtils.obj2String(item.getHospital())
					+ "\t\t" + MyUtils.obj2String(item.getDept()));
			// Rows get manager styling only when admin > 0. The user's own row is greyed and its
			// button hidden; other rows get the button and a selector background.
			if (admin > 0) {
				if (item.getUserid().equals(userid)) {
					holder.view.setBackgroundResource(R.color.hintgray);
					holder.btnMenu.setVisibility(View.GONE);
				} else {
					holder.btnMenu.setVisibility(View.VISIBLE);
					holder.btnMenu.setTag(holder);
					holder.btnMenu.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isAdmin) {
								adminlist
										.smoothOpenMenu(((ViewHolder) v.getTag()).position);
							} else {
								memberList
										.smoothOpenMenu(((ViewHolder) v.getTag()).position);
							}
						}
					});
					holder.view
							.setBackgroundResource(R.drawable.btn_white_selector);
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 marks the current user's row for showMenu; every other row returns its own
			// position.
			return list.get(position).getUserid().equals(userid) ? -1 : position;
		}

		/**
		 * Caches a row's views and its current position; the holder is the tag of both the row and
		 * its menu button.
		 */
		class ViewHolder {

			/** 头像 */
			private CircleImg doctorHead;
			/** 名字 */
			private TextView doctorName;
			/** 科室 */
			private TextView doctordpet;
			/** 是否显示更多 */
			private ImageView btnMenu;
			private int position;
			private View view;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			back();
			break;
		case R.id.head_right:
			// Opens the invite screen with the team id, group name and owner name as extras.
			Intent intent = new Intent(GroupMemberActivity.this,
					GroupFriendOrDoctorActivity.class);
			intent.putExtra("teamid", groupsEntity.getTeaid());
			intent.putExtra("groupName", groupsEntity.getName());
			intent.putExtra("owername", groupsEntity.getRealname());
			startActivity(intent);
			MyUtils.inActicity(this);
			break;
		case R.id.list_item_left_back:
			Intent ownerIntent = new Intent(GroupMemberActivity.this,
					DoctorInfoActivity.class);
			// Only reachable after initqunzhu set this listener, which requires a non-empty owner
			// list.
			ownerIntent.putExtra("userid", groupMember.getOwner().get(0)
					.getUserid());
			startActivity(ownerIntent);
			MyUtils.inActicity(this);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns result code 101 with the extra ischange set to 1 when a promote, demote or remove
	 * succeeded, and 0 otherwise.
	 */
	private void back() {
		Intent intent = new Intent();
		if (ischange) {
			intent.putExtra("ischange", 1);
		} else {
			intent.putExtra("ischange", 0);

		}
		setResult(101, intent);
		finish();
		MyUtils.outActicity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, not auto-repeats, triggers back(); returning false leaves
		// the event unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			back();
		}
		return false;
	}

}
