/*
 * Robolectric tests drive the news list, system messages, payment, bills, web enrolment, pushed
 * notifications and the two background services, all against a server seeded through Seed calls.
 * Each test signs in a seeded doctor, works the screens, and checks toasts, started intents,
 * notifications and shared static state such as DataManger.newsnum and YangService.badgeCount. The
 * helpers at the bottom read list rows through the unwrapped data adapter and poll for row counts,
 * notifications and fragment views. pushesReach has to run before any check on a pushed
 * notification, because it starts YangService and lets its timer report the device. The push
 * client is stopped after every test.
 */
package com.galnolia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.activity.WebHost;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.activity.news.NewActivity;
import com.galnolia.activity.pal.FriendActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.activity.pay.CRRecordActivity;
import com.galnolia.activity.pay.WeChatPayActivity;
import com.galnolia.aidl.GuardServiceAidl;
import com.galnolia.data.DataManger;
import com.galnolia.entity.MessageEntity;
import com.galnolia.service.GuardService;
import com.galnolia.service.YangService;
import com.galnolia.wxapi.WXPayEntryActivity;
import com.igexin.sdk.PushManager;
import com.tandong.sa.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, payment, background. */
public class NewsPayBackgroundTest extends AppTest {

	/**
	 * Runs after every test and stops the push client for the application context that all the
	 * tests share.
	 */
	@After
	public void stopPush() {
		PushManager.getInstance().stopService(app);
	}

	/** Friends who wrote, newest first, with unread counts; a row opens the chat, which marks it read; a new message reloads the list. */
	@Test
	public void friendMessages() throws Exception {
		// Three certified doctors: the one who signs in, a friend who writes first, and a second
		// friend whose later message has to move to the top of the list.
		Seed.Doctor me = Seed.certified("钱医生"), pal = Seed.certified("孙医生"), other = Seed.certified("周医生");
		Seed.befriend(pal, me);
		Seed.befriend(other, me);
		// Two messages from the same friend, so the row should show the later text and a count of
		// 2.
		say(pal, me, "今天查房吗");
		say(pal, me, "十点见");
		signIn(me);
		// The extra backInteger is set to 0; with it the screen is expected to show the friend
		// list in regionList.
		NewActivity news = start(NewActivity.class, new Intent(app, NewActivity.class).putExtra("backInteger", 0));
		// rows waits until exactly one row is shown, the one friend who has written.
		ListView list = rows(news, 1);
		assertTrue(text(list, 0, R.id.my_list_item).startsWith("孙医生"));
		assertEquals("十点见", text(list, 0, R.id.my_item_text));
		assertEquals("2", text(list, 0, R.id.list_add_news_num));

		// A null view is enough to fire the list's item-click listener; the chat intent is then
		// read from the queue of started activities.
		list.performItemClick(null, 0, 0);
		Intent chat = nextStarted();
		assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(pal.userid, chat.getStringExtra("friendid"));
		// Returning from the chat is simulated by delivering a cancelled result to NewActivity,
		// after which the row's unread count is expected to be hidden.
		shadowOf(news).receiveResult(chat, Activity.RESULT_CANCELED, null);
		// wrappedRow inflates a fresh row from the adapter on each poll, so the check sees the
		// adapter's current data and not a stale view.
		waitFor("the count to go once read", () -> wrappedRow(rows(news, 1), 0).findViewById(R.id.list_add_news_num).getVisibility() == View.GONE);

		say(other, me, "请来会诊");
		// the list's view made again, its fragment kept
		Fragment pals = news.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
		// Detaching and reattaching with commitNow rebuilds the fragment's view at once while
		// keeping the same fragment instance.
		news.getSupportFragmentManager().beginTransaction().detach(pals).attach(pals).commitNow();
		MessageEntity arrived = new MessageEntity();
		// Action 4 on a MessageEntity posted to the default EventBus is the event the list should
		// reload on; it should then show two rows, the newest writer first with a count of 1.
		arrived.setAction(4);
		EventBus.getDefault().post(arrived);
		ListView again = rows(news, 2);
		assertTrue(text(again, 0, R.id.my_list_item).startsWith("周医生"));
		assertEquals("1", text(again, 0, R.id.list_add_news_num));
	}

	/** System messages from the Me tab: unread dots, a detail marks one read, back and a second one, the Me tab's count going down. */
	@Test
	public void systemMessages() throws Exception {
		Seed.Doctor me = Seed.certified("吴医生");
		// signIn returns the intent to start; for a certified doctor it is used here to open
		// MainActivity.
		MainActivity main = start(MainActivity.class, signIn(me));
		main.findViewById(R.id.layoutBtnMy).performClick();
		// The cast reaches the support fragment manager; the fragment in id_content holds the Me
		// tab's views.
		View my = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.id_content).getView();
		// A freshly certified doctor is expected to have two unread system messages, shown as 2 on
		// the Me tab.
		assertEquals("2", ((TextView) my.findViewById(R.id.pal_add_news_num)).getText().toString());
		my.findViewById(R.id.my_news_next_).performClick();
		Intent open = nextStarted();
		NewActivity news = start(NewActivity.class, open);
		ListView list = rows(news, 2);
		// Both rows start with their red dot visible, one per unread message.
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, wrappedRow(list, i).findViewById(R.id.redPoint).getVisibility());
		}

		list.performItemClick(null, 0, 0);
		assertEquals("您的医师认证已通过审核，欢迎使用全部功能。", detail(news, R.id.sys_msg_content));
		// DataManger.newsnum is the shared unread count; opening the first detail should drop it
		// from 2 to 1.
		waitFor("the message marked read", () -> DataManger.newsnum == 1);
		detailView(news).findViewById(R.id.head_back).performClick();
		// Idling the main looper lets the back navigation and the list reload run before row 0 is
		// rebuilt and checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, wrappedRow(rows(news, 2), 0).findViewById(R.id.redPoint).getVisibility());

		// The second message sits at position 1, with id 1.
		rows(news, 2).performItemClick(null, 1, 1);
		assertTrue(detail(news, R.id.sys_msg_content).startsWith("欢迎加入"));
		waitFor("the second marked read", () -> DataManger.newsnum == 0);
		news.finish();
		// Finishing NewActivity and delivering its result to MainActivity stands for returning to
		// the Me tab, whose count should be hidden now that newsnum is 0.
		shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, my.findViewById(R.id.pal_add_news_num).getVisibility());
	}

	/** Alipay and WeChat answer unpaid, WeChat missing is said, back asks first, bank transfer shows the price to pay. */
	@Test
	public void payOrder() throws Exception {
		Seed.Doctor me = Seed.certified("郑医生");
		signIn(me);
		// order(me) fetches the enrolment page so the server makes an order, and that order's
		// number is passed as order_id.
		WeChatPayActivity pay = start(WeChatPayActivity.class, new Intent(app, WeChatPayActivity.class).putExtra("order_id", order(me)));
		// With no method picked, the first pay click is expected to end with the crr_pay_error
		// toast.
		pay.findViewById(R.id.btn_goto_pay).performClick();
		waitFor("Alipay's answer", () -> app.getString(R.string.crr_pay_error).equals(ShadowToast.getTextOfLatestToast()));

		// re_wx_pay selects WeChat; while no WeChat package is installed, paying only toasts that
		// it must be installed.
		pay.findViewById(R.id.re_wx_pay).performClick();
		pay.findViewById(R.id.btn_goto_pay).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		// Adding a PackageInfo with this package name to the shadow package manager makes the
		// package visible to the app, so the next click starts WXPayEntryActivity.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		pay.findViewById(R.id.btn_goto_pay).performClick();
		WXPayEntryActivity wx = start(WXPayEntryActivity.class, nextStarted());
		// No real payment took place, so the result screen shows n_pay_cancel.
		assertEquals(app.getString(R.string.n_pay_cancel), ((TextView) wx.findViewById(R.id.pay_result_text)).getText().toString());

		// Back opens a confirm dialog; cancel_btn dismisses it and the pay screen stays open.
		pay.findViewById(R.id.head_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		assertFalse(pay.isFinishing());
		// re_yhk_pay selects bank transfer; paying this way finishes the pay screen, and the
		// result screen shows the order's amount, 980.00.
		pay.findViewById(R.id.re_yhk_pay).performClick();
		pay.findViewById(R.id.btn_goto_pay).performClick();
		WXPayEntryActivity bank = start(WXPayEntryActivity.class, nextStarted());
		assertTrue(pay.isFinishing());
		assertTrue(((TextView) bank.findViewById(R.id.pay_result_text)).getText().toString().contains("980.00"));
	}

	/** My bills with their state, pay from a bill, cancel it after confirming and see it cancelled, open its detail page. */
	@Test
	public void myBills() throws Exception {
		Seed.Doctor me = Seed.certified("冯医生");
		signIn(me);
		String no = order(me);
		// oneBill waits until there is exactly one bill row, the order just made.
		ListView list = oneBill();
		View row = wrappedRow(list, 0);
		// re_order_state is visible while the bill can still be paid or cancelled.
		assertEquals(View.VISIBLE, row.findViewById(R.id.re_order_state).getVisibility());
		row.findViewById(R.id.btn_to_pay).performClick();
		// btn_to_pay starts payment with this bill's order number as order_id.
		assertEquals(no, nextStarted().getStringExtra("order_id"));

		row.findViewById(R.id.btn_cancel_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The list was captured before the cancel; each poll rebuilds row 0 from the adapter, so
		// it sees the new state once the list data changes.
		waitFor("the bill cancelled", () -> wrappedRow(list, 0).findViewById(R.id.re_order_state).getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.crr_canceled), text(list, 0, R.id.txt_crr_pay));

		// lin_order_detals opens ProtocolActibty, which is expected to load the detail page with
		// the order number in its no parameter.
		wrappedRow(list, 0).findViewById(R.id.lin_order_detals).performClick();
		ProtocolActibty page = start(ProtocolActibty.class, nextStarted());
		assertEquals("http://www.shop.example/enroll/particulars.html?no=" + no, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** Cancelling a bill that was cancelled elsewhere meanwhile says it failed. */
	@Test
	public void cancelRefused() throws Exception {
		Seed.Doctor me = Seed.certified("秦医生");
		signIn(me);
		String no = order(me);
		ListView list = oneBill();
		// The order is cancelled directly on the server after the list has loaded, so the row
		// still offers cancel but the server refuses it.
		Seed.ok(Seed.post("v1.5/cancel", "userid", me.userid, "no", no));
		wrappedRow(list, 0).findViewById(R.id.btn_cancel_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitFor("the failure said", () -> {
			// The result shows in the latest dialog: the first child of its content holds the
			// views, and its last child carries the text, compared exactly together with its
			// leading mark.
			ViewGroup hud = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
			return "✕ 取消失败".equals(((TextView) hud.getChildAt(hud.getChildCount() - 1)).getText().toString());
		});
	}

	/** Opens my bills and waits for the one order's row; returns the list. */
	private ListView oneBill() throws Exception {
		CRRecordActivity bills = start(CRRecordActivity.class, new Intent(app, CRRecordActivity.class));
		ListView list = (ListView) bills.findViewById(R.id.lv_crr);
		// The adapter may still be null before loading ends, so it is checked before rows are
		// counted.
		waitFor("the bills", () -> list.getAdapter() != null && rowsOf(list).getCount() == 1);
		return list;
	}

	/** Without bills the list is hidden; a cancelled order can't be paid, and the server's reason is shown. */
	@Test
	public void noBillsAndUnpayableOrder() throws Exception {
		Seed.Doctor me = Seed.certified("杨医生");
		signIn(me);
		CRRecordActivity bills = start(CRRecordActivity.class, new Intent(app, CRRecordActivity.class));
		// With no orders yet, the bill list is hidden instead of shown empty.
		waitFor("the list hidden", () -> bills.findViewById(R.id.lv_crr).getVisibility() == View.GONE);
		String no = order(me);
		// The order is cancelled on the server before the pay screen opens, so paying brings back
		// the server's own message as a toast.
		Seed.ok(Seed.post("v1.5/cancel", "userid", me.userid, "no", no));
		WeChatPayActivity pay = start(WeChatPayActivity.class, new Intent(app, WeChatPayActivity.class).putExtra("order_id", no));
		pay.findViewById(R.id.btn_goto_pay).performClick();
		waitFor("the server's reason", () -> "订单不存在或无法支付".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The enrolment page (its script run by hand: Robolectric's WebView runs none) submits its order through WebHost, which opens payment. */
	@Test
	public void enrolFromWebPage() throws Exception {
		Seed.Doctor me = Seed.certified("陈医生");
		signIn(me);
		// With backInteger 3 and a target, ProtocolActibty is expected to load the target with the
		// signed-in userid added as a query parameter.
		ProtocolActibty page = start(ProtocolActibty.class, new Intent(app, ProtocolActibty.class).putExtra("backInteger", 3)
				.putExtra("target", "http://www.mednet.example/enroll/index.html"));
		WebView web = (WebView) page.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://www.mednet.example/enroll/index.html?userid=" + me.userid, url);
		// The page's HTML is fetched directly and its js.comit('...') call parsed out; the
		// captured word is the order number.
		Matcher comit = Pattern.compile("js\\.comit\\('(\\w+)'\\)").matcher(Seed.send("GET", url, null, null));
		assertTrue(comit.find());
		((WebHost) shadowOf(web).getJavascriptInterface("js")).comit(comit.group(1));
		// Calling comit on the interface registered as js stands in for the page's script and
		// should start WeChatPayActivity for that order.
		Intent pay = nextStarted();
		assertEquals(WeChatPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(comit.group(1), pay.getStringExtra("order_id"));
	}

	/** 10 s after start YangService reports the device with its push client id, so another doctor's friend request reaches it. */
	@Test
	public void deviceReportAfterStart() throws Exception {
		Seed.Doctor me = Seed.certified("褚医生"), asker = Seed.certified("卫医生");
		signIn(me);
		// pushesReach starts YangService, lets its 10 s timer run and resends a friend request
		// until notification 3 appears.
		pushesReach(me, asker);
		assertEquals("卫医生添加你为好友", notified(3, "卫医生添加你为好友").tickerText.toString());
	}

	/** Pushed requests, applications, invitations, replies and @mentions notify (counting the badge after Home) and open their screens. */
	@Test
	public void pushedEventsNotifyAndOpenTheirScreens() throws Exception {
		Seed.Doctor me = Seed.certified("蒋医生"), asker = Seed.certified("沈医生"), owner = Seed.certified("韩医生");
		// The signed-in doctor owns one team and joins one of the owner's teams, where a topic is
		// posted so replies to it can be pushed.
		String mine = Seed.team(me, "心内科"), theirs = Seed.team(owner, "神经科"), other = Seed.team(owner, "骨科");
		Seed.join(theirs, owner, me);
		String bbsid = Seed.post("v1.0/bbs/add", "userid", owner.userid, "teamid", theirs, "title", "病例讨论").getString("bbsid");
		signIn(me);
		// The activity is built through a controller rather than start, so it can be stopped and
		// restarted later.
		ActivityController<NewActivity> screen = Robolectric.buildActivity(NewActivity.class, new Intent(app, NewActivity.class)).setup();
		// ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey stands for pressing Home; after it each
		// notification is expected to raise the badge count.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(getMainLooper()).idle();
		pushesReach(me, asker);
		// Expected notification ids: 3 for a friend request, 5 for both the team application and
		// the invitation, 8 for a reply, 21 for an @mention; id 5 is used twice, so notified waits
		// for its text to change.
		Notification request = notified(3, "沈医生添加你为好友");
		Seed.post("v1.0/team/join", "userid", asker.userid, "teamid", mine);
		notified(5, "沈医生申请加入【心内科】");
		Seed.post("v1.0/team/invite", "userid", owner.userid, "teamid", other, "memberList",
				new JSONArray().put(new JSONObject().put("userid", me.userid)));
		Notification invited = notified(5, "韩医生邀请您加入【骨科】");
		Seed.post("v1.3/reply", "userid", owner.userid, "bbsid", bbsid, "text", "请看片子", "typeid", "0");
		Notification reply = notified(8, "韩医生:请看片子");
		Seed.post("v1.3/reply", "userid", owner.userid, "bbsid", bbsid, "text", "你怎么看", "typeid", "0", "callUser",
				new JSONArray().put(new JSONObject().put("userid", me.userid)));
		Notification at = notified(21, "韩医生：你怎么看");
		// The notifications are tapped only after all have arrived, and each must open its own
		// screen with the extras checked here.
		assertEquals(2, opens(request, FriendActivity.class).getIntExtra("backInteger", -1));
		assertEquals(1, opens(invited, WorkGroupMainActivity.class).getIntExtra("backInteger", -1));
		assertEquals(theirs, opens(reply, GroupTopicActivity.class).getStringExtra("teaid"));
		assertEquals(theirs, opens(at, GroupTopicActivity.class).getStringExtra("teaid"));
		// Five notifications came after Home, so the badge is at least 5.
		assertTrue(YangService.badgeCount >= 5);

		// Stopping and restarting NewActivity brings the app back to the front, and the badge
		// count is expected to reset to 0.
		screen.stop().restart();
		assertEquals(0, YangService.badgeCount);
	}

	/** The boot broadcast starts YangService. */
	@Test
	public void bootStartsYangService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the boot receiver run before the started service is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(YangService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** YangService starts GuardService when its process is missing (at once and every 10 s), and its binder starts and stops it; GuardService restarts YangService when it goes. */
	@Test
	public void guardServiceKeptRunning() throws Exception {
		// create() on its own is expected to start GuardService.
		ServiceController<YangService> yang = Robolectric.buildService(YangService.class).create();
		assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The binder from onBind is wrapped as the AIDL interface; calling stopService through it
		// should stop GuardService.
		GuardServiceAidl guard = GuardServiceAidl.Stub.asInterface(yang.get().onBind(new Intent(app, YangService.class)));
		guard.stopService();
		assertEquals(GuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// startCommand sets off the repeating check; after 10 s of looper time GuardService is
		// expected to be started again.
		yang.startCommand(0, 1);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		yang.destroy(); // its watchdog stops with it
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After destroy, another 10 s brings no further start.
		assertNull(shadowOf(app).getNextStartedService());

		Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
		// GuardService's startCommand binds to YangService, and that bound connection is its
		// watch.
		ServiceConnection watch = shadowOf(app).getBoundServiceConnections().get(0);
		// A simulated disconnect from YangService should make GuardService start it again.
		watch.onServiceDisconnected(new ComponentName(app, YangService.class));
		assertEquals(YangService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	private static void say(Seed.Doctor from, Seed.Doctor to, String text) throws Exception {
		// Sends a text message (typeid 0) between two doctors through the server and passes the
		// reply to Seed.ok.
		Seed.ok(Seed.post("v1.0/friend/send", "userid", from.userid, "touser", to.userid, "text", text, "typeid", "0"));
	}

	/** The doctor's open enrolment order, made by the server when it serves the enrolment page. */
	private static String order(Seed.Doctor d) throws Exception {
		// The pattern matches comit('word') anywhere in the page; assertTrue fails the test if the
		// page has no such call.
		Matcher m = Pattern.compile("comit\\('(\\w+)'\\)").matcher(Seed.send("GET", "http://www.mednet.example/enroll/index.html?userid=" + d.userid, null, null));
		assertTrue(m.find());
		return m.group(1);
	}

	/** The news list once it shows n rows. */
	private static ListView rows(Activity screen, int n) {
		// The one-element array lets the lambda hand back the list it found, since a lambda can
		// only capture effectively final locals.
		ListView[] list = new ListView[1];
		waitFor(n + " rows", () -> {
			list[0] = (ListView) screen.findViewById(R.id.regionList);
			// All three must hold: an adapter is set, the unwrapped adapter has exactly n rows,
			// and the list is visible.
			return list[0].getAdapter() != null && rowsOf(list[0]).getCount() == n && list[0].getVisibility() == View.VISIBLE;
		});
		return list[0];
	}

	private static ListAdapter rowsOf(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter whose
		// positions count the headers; unwrapping makes position i the i-th data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View wrappedRow(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row bound to the current data.
		return rowsOf(list).getView(i, null, list);
	}

	private static String text(ListView list, int i, int id) {
		return ((TextView) wrappedRow(list, i).findViewById(id)).getText().toString();
	}

	private static View detailView(FragmentActivity news) {
		// The list and the detail share fragmentMain, so this returns the view of whichever
		// fragment holds it now.
		return news.getSupportFragmentManager().findFragmentById(R.id.fragmentMain).getView();
	}

	private static String detail(FragmentActivity news, int id) {
		// Idling first lets pending fragment changes, such as opening the detail, finish before
		// the view is read.
		shadowOf(getMainLooper()).idle();
		return ((TextView) detailView(news).findViewById(id)).getText().toString();
	}

	/** Starts YangService as MainActivity does, lets its 10 s timer report the device, and waits until another doctor's friend request reaches it. */
	private void pushesReach(Seed.Doctor me, Seed.Doctor asker) {
		Robolectric.buildService(YangService.class).create().startCommand(0, 1);
		// 10200 ms of looper time is just past the 10 s timer, so the device report has gone out.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10200));
		// The array holds the earliest time of the next send; while waiting, the friend request is
		// resent at most every 500 ms until notification 3 exists.
		long[] next = {0};
		waitFor("a push from the server", () -> {
			if (System.currentTimeMillis() > next[0]) {
				next[0] = System.currentTimeMillis() + 500;
				try {
					Seed.post("v1.0/friend/add", "userid", asker.userid, "friend", me.userid, "msg", "你好");
				} catch (Exception e) {
					// Seed.post's checked exception is wrapped so it can leave the lambda.
					throw new RuntimeException(e);
				}
			}
			return notification(3) != null;
		});
	}

	private Notification notification(int id) {
		// Reads the notification posted with this id from the shadow NotificationManager; it is
		// null while none is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The notification with that id once its text is the one given. */
	private Notification notified(int id, String text) {
		waitFor("the notification " + text, () -> notification(id) != null
				&& String.valueOf(notification(id).tickerText).endsWith(text));
		return notification(id);
	}

	/** Taps the notification and returns the screen NextBroadcastReceiver opens. */
	private Intent opens(Notification n, Class<?> screen) throws Exception {
		// Sending the content PendingIntent does what a tap would; the next started activity is
		// then checked against the expected screen.
		n.contentIntent.send();
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
