/*
 * Robolectric tests for the doctor app's friend features: the friends tab grouped by friend group,
 * paged "may know" suggestions, doctor and friend search, sending and answering friend requests,
 * managing groups, editing or deleting a friend, and the doctor card and profile screens. Each
 * test seeds doctors and relations on the server through Seed, signs in, drives the screens by
 * clicking views and starting the intents they fire, then checks both the UI and the server's
 * state. The private helpers wrap the steps the tests repeat: opening the tab, waiting for
 * asynchronous loads and toasts, typing into the input dialog, and reading groups back from the
 * server.
 */
package com.galnolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.SeekActivty;
import com.galnolia.activity.doctor.DoctorActivity;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.pal.FriendActivity;
import com.galnolia.data.DataManger;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.MessageEntity;
import com.galnolia.fragment.FragmentPal;
import com.tandong.sa.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends and doctors. */
public class FriendsTest extends AppTest {
	/**
	 * Counter appended to every generated doctor name, so two names made in the same run still
	 * differ when the nanoTime remainders happen to collide.
	 */
	private static int n;

	/** A certified doctor with a name no other test uses. */
	private static Seed.Doctor doctor(String surname) throws Exception {
		// Concatenation runs left to right as strings: surname "甲" with a remainder of 12345 and n
		// at 0 gives "甲医123450", and the next call appends 1.
		return Seed.certified(surname + "医" + System.nanoTime() % 100000 + (n++));
	}

	/** Signs in and shows the friends tab; returns its view. */
	private View palTab(Seed.Doctor d) {
		// Signing in yields the intent that starts the main screen; the pal button then swaps the
		// friends fragment in.
		MainActivity main = start(MainActivity.class, signIn(d));
		main.findViewById(R.id.layoutBtnPal).performClick();
		// One-element array so the lambda, which can only capture effectively final locals, can
		// hand the fragment back out.
		FragmentPal[] pal = new FragmentPal[1];
		// The fragment counts as ready only once its view exists; the friends tab's widgets are
		// looked up in that view.
		waitFor("the friends tab", () -> {
			for (Object f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof FragmentPal && ((FragmentPal) f).getView() != null) pal[0] = (FragmentPal) f;
			}
			return pal[0] != null;
		});
		// Non-null here because the wait above returns only after pal[0] is set.
		return pal[0].getView();
	}

	/** Signs in and opens one of the friends tab's entries. */
	private <T extends Activity> T open(Seed.Doctor d, int entry, Class<T> type) {
		// The click is expected to fire an intent, which nextStarted then returns so the target
		// activity can be started from it.
		palTab(d).findViewById(entry).performClick();
		return start(type, nextStarted());
	}

	/**
	 * Describes a started intent as short class name and mode, e.g.
	 * ".activity.pal.FriendActivity:0"; the mode reads -1 when the intent carries no "backInteger"
	 * extra.
	 */
	private static String extra(Intent intent) {
		return intent.getComponent().getShortClassName() + ":" + intent.getIntExtra("backInteger", -1);
	}

	private static int rows(ListView list) {
		// -1 tells "no adapter yet" apart from an empty list, which find relies on after clearing
		// the adapter.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Waits for the toast, then forgets it so the next one can be told apart. */
	private static void toast(String text) {
		// Only the latest toast is checked, so a toast shown and replaced before the wait runs is
		// not seen.
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a later wait for the same text would pass at once on this old toast.
		ShadowToast.reset();
	}

	/** Types into the app's input dialog (AddEditFragment) and confirms. */
	private static void dialogInput(String text) {
		// Assumes the input dialog is the newest one shown; a later dialog would receive the text
		// instead.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.patient_add_group_edit)).setText(text);
		d.findViewById(R.id.confirm_btn).performClick();
	}

	/** The doctor's friend groups on the server: name → [friend ids]. */
	private static String groups(Seed.Doctor d) throws Exception {
		// With "withuser" set to 1 each group is read together with its members.
		JSONArray all = Seed.getArray("v1.0/friend/group", "userid", d.userid, "withuser", 1);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			JSONArray users = g.getJSONArray("userList");
			StringBuilder ids = new StringBuilder();
			// Each member adds its userid and note with no separator, so a group with friend "42"
			// noted "老壬" reads "同学=42老壬", and an empty group reads "我的好友=".
			for (int j = 0; j < users.length(); j++) ids.append(users.getJSONObject(j).getString("userid")).append(users.getJSONObject(j).getString("note"));
			out.add(g.getString("name") + "=" + ids);
		}
		// The list's toString gives e.g. "[我的好友=, 同学=42老壬]", the form the tests compare against.
		return out.toString();
	}

	/** Types a keyword into SeekActivty and waits for its answer: the rows, or the empty text. */
	private static ListView find(SeekActivty seek, String keyword) {
		ListView list = (ListView) seek.findViewById(R.id.patient_select_list);
		View empty = seek.findViewById(R.id.patient_nosearch);
		// Clearing the adapter and hiding the empty text first means the wait below can only be
		// satisfied by the answer to this keyword, not by the previous search.
		list.setAdapter(null);
		empty.setVisibility(View.GONE);
		((EditText) seek.findViewById(R.id.patient_select_text)).setText(keyword);
		// Stops on either outcome: rows arrived, or the "no result" view was made visible.
		waitFor("the search", () -> rows(list) > 0 || empty.getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Returns the row position whose doctor has the given userid, or -1; rows are not assumed to
	 * come in seeding order.
	 */
	private static int indexOf(ListView list, String userid) {
		for (int i = 0; i < rows(list); i++) {
			// Casts the adapter's items to Doctor, so this suits only lists of doctors.
			if (userid.equals(((Doctor) list.getAdapter().getItem(i)).getUserid())) return i;
		}
		return -1;
	}

	private DoctorInfoActivity card(Seed.Doctor d) {
		DoctorInfoActivity card = start(DoctorInfoActivity.class, new Intent(app, DoctorInfoActivity.class).putExtra("userid", d.userid));
		// The info panel becoming visible marks that the card's load has finished.
		waitFor("the card", () -> card.findViewById(R.id.doctor_info).getVisibility() == View.VISIBLE);
		return card;
	}

	/**
	 * Collects each request row's button label, e.g. "[同意, 已同意]"; it returns an empty list while
	 * the list is absent or hidden, so waits on it keep polling.
	 */
	private static List<String> states(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.regionList);
		List<String> out = new ArrayList<>();
		for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < rows(list); i++) {
			out.add(((TextView) row(list, i).findViewById(R.id.list_item_btn)).getText().toString());
		}
		return out;
	}

	/** My friends by group, refreshed on the friend screens' events, and the entries to the friend screens. */
	@Test
	public void friendsTabByGroup() throws Exception {
		// Only b is a friend at first, so the tab starts with one group holding exactly one child.
		Seed.Doctor me = doctor("甲"), b = doctor("乙"), c = doctor("丙");
		Seed.befriend(b, me);
		View tab = palTab(me);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.pal_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(b.userid, ((Doctor) adapter.getChild(0, 0)).getUserid());

		Seed.befriend(c, me);
		// Posting an event with action 16 after befriending c must make the tab reload, seen as a
		// second child.
		EventBus.getDefault().post(action(16));
		waitFor("the new friend", () -> list.getExpandableListAdapter().getChildrenCount(0) == 2);

		TextView asks = (TextView) tab.findViewById(R.id.pal_new_friend_num);
		// A request from a new doctor to me; the action-3 event must then show a count of 1 on the
		// new-friend badge.
		Seed.post("v1.0/friend/add", "userid", doctor("丁").userid, "friend", me.userid, "msg", "你好");
		EventBus.getDefault().post(action(3));
		waitFor("the request count", () -> asks.getVisibility() == View.VISIBLE && asks.getText().toString().equals("1"));
		Seed.befriend(doctor("戊"), me);
		// The action -13 event, after another doctor is befriended, must add a third child.
		EventBus.getDefault().post(action(-13));
		waitFor("the accepted friend", () -> list.getExpandableListAdapter().getChildrenCount(0) == 3);

		// The group is expanded first, because the flat list position of a child is only valid
		// while its group is expanded.
		list.expandGroup(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// Clicking the first child opens that friend's card with the friend's userid.
		Intent card = nextStarted();
		assertEquals(DoctorInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(b.userid, card.getStringExtra("userid"));

		// Parallel arrays: each entry view of the tab must start the screen and mode listed at the
		// same index of opened.
		int[] entries = {R.id.pal_may_know, R.id.pal_new_friend, R.id.pal_group_manager, R.id.pal_search};
		String[] opened = {".activity.pal.FriendActivity:0", ".activity.pal.FriendActivity:2", ".activity.pal.FriendActivity:3", ".activity.SeekActivty:1"};
		for (int i = 0; i < entries.length; i++) {
			assertTrue(tab.findViewById(entries[i]).performClick());
			assertEquals(opened[i], extra(nextStarted()));
		}
	}

	/** Doctors I may know come 40 a page until "no more"; a row opens the doctor's card. */
	@Test
	public void mayKnowPaged() throws Exception {
		Seed.Doctor me = doctor("己");
		List<String> seeded = new ArrayList<>();
		// 41 strangers guarantee more than one page of 40 suggestions.
		for (int i = 0; i < 41; i++) seeded.add(Seed.registered().userid);
		FriendActivity know = open(me, R.id.pal_may_know, FriendActivity.class);
		ListView list = (ListView) know.findViewById(R.id.pal_add_maybe);
		// The list counts as loaded once its adapter is wrapped with the paging footer.
		waitFor("the first page", () -> list.getAdapter() instanceof HeaderViewListAdapter);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		String noMore = know.getString(R.string.no_more_data);
		int loaded = 0;
		while (!noMore.equals(ShadowToast.getTextOfLatestToast())) {
			// The left side is computed before the assignment, so every page shown before the "no
			// more" toast must add exactly 40 rows: 0 then 40, then 80, and so on.
			assertEquals(loaded + 40, loaded = adapter.getWrappedAdapter().getCount());
			int before = loaded;
			// The last position is the footer; clicking its view asks for the next page.
			adapter.getView(adapter.getCount() - 1, null, list).performClick();
			// Also stops on the "no more" toast, which ends the outer loop.
			waitFor("the next page", () -> adapter.getWrappedAdapter().getCount() > before || noMore.equals(ShadowToast.getTextOfLatestToast()));
		}
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) ids.add(((Doctor) adapter.getWrappedAdapter().getItem(i)).getUserid());
		assertTrue(ids.containsAll(seeded));
		// The signed-in doctor is never suggested to himself.
		assertFalse(ids.contains(me.userid));
		// Once exhausted, the footer's text changes to the no-more string.
		assertEquals(know.getString(R.string.n_no_more), ((TextView) adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.pull_text)).getText().toString());

		// Position 1 is the first doctor, since the list has one header row before the doctors,
		// hence ids.get(0).
		list.performItemClick(null, 1, 0);
		assertEquals(ids.get(0), nextStarted().getStringExtra("userid"));
	}

	/** Search doctors to add (a friend has no add button, another opens the request) and search my friends; an empty result says so. */
	@Test
	public void searchDoctorsAndFriends() throws Exception {
		// The nanoTime suffix gives a keyword that, within this run, matches only the two doctors
		// seeded just below.
		String key = "寻" + System.nanoTime() % 100000;
		Seed.Doctor me = doctor("庚"), friend = Seed.certified(key + "甲"), other = Seed.certified(key + "乙");
		Seed.befriend(friend, me);
		FriendActivity know = open(me, R.id.pal_may_know, FriendActivity.class);
		know.findViewById(R.id.pal_add_seek).performClick();
		// Robolectric draws no frames: run the page's slide-up to its end, which opens the search
		Transformation t = new Transformation();
		know.view.getAnimation().getTransformation(0, t);
		know.view.getAnimation().getTransformation(1000, t);
		Intent toSeek = nextStarted();
		assertEquals(".activity.SeekActivty:0", extra(toSeek));
		SeekActivty seek = start(SeekActivty.class, toSeek);
		ListView list = find(seek, key);
		assertEquals(2, rows(list));
		int f = indexOf(list, friend.userid), o = indexOf(list, other.userid);
		// The row of an existing friend has its add button made unclickable.
		assertFalse(row(list, f).findViewById(R.id.pal_add_btn).isClickable());
		row(list, o).findViewById(R.id.pal_add_btn).performClick();
		Intent add = nextStarted();
		assertEquals(".activity.pal.FriendActivity:11", extra(add));
		// The request screen finds its target through the static DataManger.friendDoctor, which
		// the click has set to the other doctor.
		assertEquals(other.userid, DataManger.friendDoctor.getUserid());
		// Returning result 200 from the request screen must disable that row's add button too.
		shadowOf(seek).receiveResult(add, 200, null);
		assertFalse(row(list, o).findViewById(R.id.pal_add_btn).isClickable());
		list.performItemClick(null, f, 0);
		assertEquals(friend.userid, nextStarted().getStringExtra("userid"));
		// A keyword no doctor's name contains, so the empty view and its text show.
		find(seek, key + "无此人");
		assertEquals(seek.getString(R.string.pal_search_doc_null), text(seek, R.id.patient_nosearch));

		// Mode 1 searches only my friends, so the same keyword yields just the friend, whose row
		// shows no add button.
		SeekActivty mine = start(SeekActivty.class, new Intent(app, SeekActivty.class).putExtra("backInteger", 1));
		list = find(mine, key);
		assertEquals(1, rows(list));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.pal_add_btn).getVisibility());
		list.performItemClick(null, 0, 0);
		assertEquals(friend.userid, nextStarted().getStringExtra("userid"));
		find(mine, key + "无此人");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.patient_nosearch).getVisibility());
	}

	/** A friend request from the search: message, remark and a new group (a taken name refused); the other doctor then has it. */
	@Test
	public void sendFriendRequest() throws Exception {
		Seed.Doctor me = doctor("辛"), other = doctor("壬");
		signIn(me);
		SeekActivty seek = start(SeekActivty.class, new Intent(app, SeekActivty.class).putExtra("backInteger", 0));
		row(find(seek, other.name), 0).findViewById(R.id.pal_add_btn).performClick();
		FriendActivity add = start(FriendActivity.class, nextStarted());
		EditText msg = (EditText) add.findViewById(R.id.pal_add_verify_name);
		// The request message is prefilled as "我是" followed by my name.
		assertEquals("我是" + me.name, msg.getText().toString());
		msg.setText("一起会诊");
		// head_right moves from the message step to the remark and group step, which defaults the
		// remark to the other doctor's name.
		add.findViewById(R.id.head_right).performClick();
		assertEquals(other.name, text(add, R.id.pal_add_remark_name));
		assertEquals("我的好友", text(add, R.id.pal_add_group_text));

		add.findViewById(R.id.pal_add_group).performClick();
		add.findViewById(R.id.patient_add_else_group).performClick();
		// The default group's name is refused as taken; the dialog stays open for the second
		// attempt.
		dialogInput("我的好友");
		toast("分组名已存在");
		dialogInput("同学");
		ListView groups = (ListView) add.findViewById(R.id.regionList);
		// Two rows: the default group and the one just created.
		waitFor("the new group", () -> rows(groups) == 2);
		groups.performItemClick(null, 1, 0);
		assertEquals("同学", text(add, R.id.pal_add_group_text));
		((EditText) add.findViewById(R.id.pal_add_remark_name)).setText("老壬");
		add.findViewById(R.id.head_right).performClick();
		toast("好友申请已发送");
		// Sending finishes the screen with result 200.
		assertEquals(200, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());

		// The newest request for the other doctor is read back to check sender and message, then
		// accepted on the server as that doctor.
		JSONObject ask = Seed.getArray("v1.0/friend/apply", "userid", other.userid).getJSONObject(0);
		assertEquals(me.userid + "一起会诊", ask.getString("userid") + ask.getString("msg"));
		Seed.post("v1.0/friend/oper", "userid", other.userid, "appid", ask.getString("appid"), "status", "accept");
		// After acceptance the friend sits in the chosen group under the chosen remark, and the
		// default group stays empty.
		assertEquals("[我的好友=, 同学=" + other.userid + "老壬]", groups(me));
	}

	/** From entry mode 5, the request screen for the chosen doctor goes on to the remark and group. */
	@Test
	public void sendFriendRequestFromMode5() throws Exception {
		Seed.Doctor me = doctor("甲"), other = doctor("乙");
		signIn(me);
		// Mode 5 takes its target from the static friendDoctor alone, so only userid and realname
		// are filled in.
		DataManger.friendDoctor = new Doctor();
		DataManger.friendDoctor.setUserid(other.userid);
		DataManger.friendDoctor.setRealname(other.name);
		FriendActivity add = start(FriendActivity.class, new Intent(app, FriendActivity.class).putExtra("backInteger", 5));
		add.findViewById(R.id.head_right).performClick();
		assertEquals(other.name, text(add, R.id.pal_add_remark_name));
	}

	/** The requests with their states; accept from the list or a request's detail (remark, group), or ignore; accepted friends are in both lists. */
	@Test
	public void answerFriendRequests() throws Exception {
		Seed.Doctor me = doctor("癸"), a = doctor("子"), b = doctor("丑"), c = doctor("寅");
		// Requests are sent a, b, c; the list shows them newest first, so row 0 is c, row 1 b and
		// row 2 a.
		for (Seed.Doctor d : new Seed.Doctor[]{a, b, c}) Seed.post("v1.0/friend/add", "userid", d.userid, "friend", me.userid, "msg", "我是" + d.name);
		FriendActivity asks = open(me, R.id.pal_new_friend, FriendActivity.class);
		waitFor("the requests", () -> states(asks).toString().equals("[同意, 同意, 同意]"));

		// Row 0's button is c's request; accepting it from the list goes straight to the remark
		// and group step.
		row((ListView) asks.findViewById(R.id.regionList), 0).findViewById(R.id.list_item_btn).performClick();
		assertEquals(c.name, text(asks, R.id.pal_add_remark_name));
		((EditText) asks.findViewById(R.id.pal_add_remark_name)).setText("小寅");
		asks.findViewById(R.id.head_right).performClick();
		toast("好友设置成功");
		// After the change the list is reloaded and row 0 now reads as accepted.
		waitFor("the list again", () -> states(asks).toString().equals("[已同意, 同意, 同意]"));

		((ListView) asks.findViewById(R.id.regionList)).performItemClick(null, 1, 0);
		waitFor("the request's detail", () -> text(asks, R.id.pal_add_msg).equals("我是" + b.name));
		asks.findViewById(R.id.pal_add_yes).performClick();
		asks.findViewById(R.id.head_right).performClick();
		toast("好友设置成功");
		waitFor("the list again", () -> states(asks).toString().equals("[已同意, 已同意, 同意]"));

		((ListView) asks.findViewById(R.id.regionList)).performItemClick(null, 2, 0);
		waitFor("the request's detail", () -> text(asks, R.id.pal_add_msg).equals("我是" + a.name));
		// Ignoring a's request must leave a out of my groups and me out of a's.
		asks.findViewById(R.id.pal_add_no).performClick();
		toast("好友申请已忽略");
		waitFor("the list again", () -> states(asks).toString().equals("[已同意, 已同意, 已忽略]"));

		// b was accepted without editing, so b's note is the default remark, its name; c carries
		// the remark "小寅".
		assertEquals("[我的好友=" + c.userid + "小寅" + b.userid + b.name + "]", groups(me));
		assertTrue(groups(c).contains(me.userid));
		assertTrue(groups(b).contains(me.userid));
		assertFalse(groups(a).contains(me.userid));
	}

	/** Create, rename and delete friend groups, also one just made; the default group can't be changed; same or taken names refused. */
	@Test
	public void manageFriendGroups() throws Exception {
		Seed.Doctor me = doctor("卯");
		View tab = palTab(me);
		// The group is added on the server before the manager opens, so it loads two rows, the
		// default and "旧组".
		Seed.post("v1.0/group/add", "userid", me.userid, "name", "旧组", "typeid", "1");
		tab.findViewById(R.id.pal_group_manager).performClick();
		FriendActivity manage = start(FriendActivity.class, nextStarted());
		ListView list = (ListView) manage.findViewById(R.id.patient_group_manager);
		waitFor("my groups", () -> rows(list) == 2);
		// Row 0 is the default group, which refuses edits with a toast.
		list.performItemClick(null, 0, 0);
		toast("默认分组不可修改");

		manage.findViewById(R.id.patient_group_add).performClick();
		dialogInput("旧组");
		toast("分组名已存在");
		dialogInput("新组");
		waitFor("the new group", () -> rows(list) == 3);
		// Row 2 is the new group; the rename dialog refuses the same name, then a taken one,
		// before accepting a fresh one.
		list.performItemClick(null, 2, 0);
		dialogInput("新组");
		toast("分组名没有变化");
		dialogInput("旧组");
		toast("分组名已存在");
		dialogInput("改名组");
		toast("修改成功");

		// Row 1, "旧组", is deleted through its left hint, which opens a sheet whose first option
		// deletes.
		row(list, 1).findViewById(R.id.my_list_item_left_hint).performClick();
		((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		toast("删除成功");
		// Only the default group and the renamed one remain.
		assertEquals("[我的好友=, 改名组=]", groups(me));
	}

	/** A friend card's "more" edits the friend's remark and group, or deletes the friend. */
	@Test
	public void editOrDeleteFriend() throws Exception {
		Seed.Doctor me = doctor("辰"), b = doctor("巳");
		Seed.befriend(b, me);
		Seed.post("v1.0/group/add", "userid", me.userid, "name", "同事", "typeid", "1");
		signIn(me);
		DoctorInfoActivity card = card(b);
		// On a friend's card head_right is the "more" button, opening the edit screen.
		card.findViewById(R.id.head_right).performClick();
		Intent more = nextStarted();
		FriendActivity edit = start(FriendActivity.class, more);
		assertEquals("我的好友", text(edit, R.id.pal_add_group_text));
		((EditText) edit.findViewById(R.id.pal_add_remark_name)).setText("老巳");
		edit.findViewById(R.id.pal_add_group).performClick();
		((ListView) edit.findViewById(R.id.regionList)).performItemClick(null, 1, 0);
		assertEquals("同事", text(edit, R.id.pal_add_group_text));
		edit.findViewById(R.id.head_right).performClick();
		toast("修改成功");
		assertEquals(200, shadowOf(edit).getResultCode());
		assertEquals("[我的好友=, 同事=" + b.userid + "老巳]", groups(me));

		// The same "more" intent starts a fresh edit screen, this time to delete the friend.
		FriendActivity del = start(FriendActivity.class, more);
		del.findViewById(R.id.pal_friend_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		toast("删除好友成功");
		// Deleting finishes with result 102, which must also make the card that opened it finish.
		assertEquals(102, shadowOf(del).getResultCode());
		assertEquals("[我的好友=, 同事=]", groups(me));
		// Deletion removes the friendship on both sides.
		assertFalse(groups(b).contains(me.userid));
		shadowOf(card).receiveResult(more, 102, null);
		assertTrue(card.isFinishing());
	}

	/** Invite by WeChat or from the contacts (the picker opens). */
	@Test
	public void inviteColleague() throws Exception {
		signIn(doctor("午"));
		FriendActivity know = start(FriendActivity.class, new Intent(app, FriendActivity.class).putExtra("backInteger", 0));
		// The WeChat invite is only clicked here; nothing is asserted about it.
		know.findViewById(R.id.pal_wechat_yaoqing).performClick();
		know.findViewById(R.id.pal_phone).performClick();
		// The contacts button must fire a pick intent on the contacts content URI.
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
	}

	/** A doctor's card by relationship: add for a stranger, more for a friend, nothing for me; message, head image, profile. */
	@Test
	public void doctorCard() throws Exception {
		Seed.Doctor me = doctor("未"), friend = doctor("申"), stranger = doctor("酉");
		Seed.befriend(friend, me);
		signIn(me);
		DoctorInfoActivity s = card(stranger);
		// A stranger's card hides "more" and offers add, which opens the request screen in mode 11
		// for that doctor.
		assertEquals(View.GONE, s.findViewById(R.id.head_right).getVisibility());
		s.findViewById(R.id.pal_add_friend).performClick();
		assertEquals(".activity.pal.FriendActivity:11", extra(nextStarted()));
		assertEquals(stranger.userid, DataManger.friendDoctor.getUserid());

		DoctorInfoActivity f = card(friend);
		assertTrue(text(f, R.id.pal_doctor_info).startsWith(friend.name));
		assertEquals(View.GONE, f.findViewById(R.id.pal_add_friend).getVisibility());
		assertEquals("更多", text(f, R.id.head_right));
		f.findViewById(R.id.pal_send_msg).performClick();
		Intent chat = nextStarted();
		assertEquals(friend.userid, chat.getStringExtra("friendid"));
		// The chat title is the friend's name followed by "-" and further text.
		assertTrue(chat.getStringExtra("name").startsWith(friend.name + "-"));
		f.findViewById(R.id.work_dept_doctor_image).performClick();
		// The head image opens a viewer carrying a "mediaid" extra.
		assertTrue(nextStarted().hasExtra("mediaid"));
		f.findViewById(R.id.doc_detail_show).performClick();
		Intent profile = nextStarted();
		assertEquals(DoctorActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.userid, profile.getStringExtra("userid"));

		// On my own card the add, message and more buttons are all hidden.
		DoctorInfoActivity mine = card(me);
		assertEquals(View.GONE, mine.findViewById(R.id.pal_add_friend).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.pal_send_msg).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.head_right).getVisibility());
	}

	/** A card the server has no doctor for, or opened with the server unreachable, closes its spinner; the unreachable one says so. */
	@Test
	public void doctorCardFailures() throws Exception {
		signIn(doctor("子"));
		// An id that, per the test's own comment, the server has no doctor for; the loading dialog
		// must still be dismissed.
		start(DoctorInfoActivity.class, new Intent(app, DoctorInfoActivity.class).putExtra("userid", "99999999"));
		Dialog gone = ShadowDialog.getLatestDialog();
		waitFor("the spinner closed", () -> !gone.isShowing());
		String pal = doctor("丑").userid;
		// Inside offline the server cannot be reached; the spinner must still close and the
		// network-error toast appear.
		offline(() -> {
			start(DoctorInfoActivity.class, new Intent(app, DoctorInfoActivity.class).putExtra("userid", pal));
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor("the spinner closed", () -> !loading.isShowing());
		});
		assertEquals(app.getString(R.string.network), ShadowToast.getTextOfLatestToast());
	}

	/** A doctor's full profile shows the brief, or its "none" text. */
	@Test
	public void doctorProfile() throws Exception {
		Seed.Doctor with = doctor("戌"), without = doctor("亥");
		// A stored brief is shown after two tab characters; a doctor without one gets the "none"
		// text.
		Seed.update(with, "brief", "擅长心血管介入");
		assertEquals("\t\t擅长心血管介入", brief(with));
		assertEquals("暂无简介", brief(without));
	}

	private String brief(Seed.Doctor d) {
		// Opening the profile by userid; loading has finished once the name field shows the
		// doctor's name.
		DoctorActivity p = start(DoctorActivity.class, new Intent(app, DoctorActivity.class).putExtra("userid", d.userid));
		waitFor("the profile", () -> text(p, R.id.work_dept_doctor_user).equals(d.name));
		return text(p, R.id.work_dept_doctor_brief);
	}

	/**
	 * An event carrying only an action code, posted on the default EventBus to make the friends
	 * tab reload.
	 */
	private static MessageEntity action(int action) {
		MessageEntity m = new MessageEntity();
		m.setAction(action);
		return m;
	}
}
