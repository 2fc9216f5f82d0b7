/*
 * Robolectric tests that seed accounts, groups, topics and requests through Seed's server calls,
 * sign in as one doctor and then drive the group screens the way a user would. Each test clicks
 * views, confirms dialogs and polls with waitFor until the screen, the shared DataManger lists or
 * the server reach the expected state. Started activities are checked through the intents that
 * nextStarted returns, and some are then started from those same intents. The helpers at the end
 * find added fragments, adapter rows, swipe-menu items and dialog buttons, and read group ids and
 * roles, so each test stays a plain sequence of steps.
 */
package com.galnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.SeekActivty;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.group.CreateGroupActivity;
import com.galnolia.activity.group.CreateTopicActivity;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.activity.group.GroupFriendOrDoctorActivity;
import com.galnolia.activity.group.GroupMemberActivity;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.data.DataManger;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.FragmentGroup;
import com.galnolia.fragment.group.GroupDataFragement;
import com.galnolia.fragment.group.GroupNewsFragment;
import com.galnolia.fragment.group.GroupNewsVerifyFragment;
import com.galnolia.fragment.group.GroupsSeekFragment;
import com.galnolia.fragment.topic.TopicMainFragment;
import com.galnolia.view.PullListView;
import com.tandong.sa.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work groups: the groups tab, creating and editing a group, recommended groups and search, a group's profile, joining and leaving, topic lists, invitations, members and group notifications. */
public class GroupsTest extends AppTest {

	/** The groups tab: prompts leading to create and to recommended groups; on -10 my groups as admin and as member with unread counts; a tap opens the group; -11 drops it. */
	@Test
	public void groupsTab() throws Exception {
		// a owns the first group, b owns the second with a as a member, and x only applies to join
		// a's group.
		Seed.Doctor a = Seed.certified("李群主"), b = Seed.certified("王医生"), x = Seed.certified("林医生");
		MainActivity main = start(MainActivity.class, signIn(a));
		View tab = fragment(main, FragmentGroup.class).getView();
		ListView list = (ListView) tab.findViewById(R.id.group_list);
		// With no groups yet, the cached list holds four entries whose ids alternate "" and "-1".
		// Rows 1 and 3 are the prompt rows tapped below.
		assertEquals(Arrays.asList("", "-1", "", "-1"), teaids());
		link(rowView(list, 1));
		assertEquals(CreateGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
		link(rowView(list, 3));
		Intent rec = nextStarted();
		assertEquals(WorkGroupMainActivity.class.getName(), rec.getComponent().getClassName());
		// The recommended-groups screen is opened with backInteger 0. Search uses 4 and
		// notifications use 1 in the other tests.
		assertEquals(0, rec.getIntExtra("backInteger", -1));

		String mine = Seed.team(a, "心内科群"), theirs = Seed.team(b, "骨科群");
		Seed.join(theirs, b, a);
		// x's join request is what later gives the tab's notification counter its "1".
		Seed.ok(Seed.post("v1.0/team/join", "userid", x.userid, "teamid", mine));
		String bbs = Seed.post("v1.0/bbs/add", "userid", b.userid, "teamid", theirs, "title", "病例").getString("bbsid");
		Seed.post("v1.3/reply", "userid", b.userid, "bbsid", bbs, "text", "看看", "typeid", 0);
		post(-10, null);
		// After -10 the two "-1" entries are replaced by the admin group at index 1 and the member
		// group at index 3, with the "" entries left in place.
		waitFor("my groups", () -> teaids().equals(Arrays.asList("", mine, "", theirs)));
		assertEquals("1", text(tab, R.id.group_news_num));
		View row = rowView(list, 3);
		// The unread count on the member row comes from the topic and reply b posted in that
		// group.
		assertEquals("1", text(row, R.id.group_msg_num));
		assertEquals("骨科群", text(row, R.id.group_name));

		// Adding the header count makes adapter position 1 the admin group.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent open = nextStarted();
		assertEquals(GroupTopicActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(mine, open.getStringExtra("teaid"));
		// A group opened from the user's own list carries isSeek 0. Groups reached by search or
		// recommendation carry 1.
		assertEquals(0, open.getIntExtra("isSeek", -1));

		// Here the group id travels in the message's userid field. Only the member entry falls
		// back to "-1".
		post(-11, theirs);
		waitFor("the group to go", () -> teaids().equals(Arrays.asList("", mine, "", "-1")));
	}

	/**
	 * Tests call waitFor after this instead of asserting at once, so the subscribers have time to
	 * update the views.
	 */
	static void post(int action, String userid) {
		MessageEntity msg = new MessageEntity();
		msg.setAction(action);
		msg.setUserid(userid);
		EventBus.getDefault().post(msg);
	}

	/** Taps the link in a prompt row. */
	static void link(View row) {
		TextView prompt = (TextView) row.findViewById(R.id.work_group_empty);
		Spanned text = (Spanned) prompt.getText();
		// Only the first ClickableSpan is clicked. The cast fails if the prompt's text carries no
		// spans, and the index fails if it has none of that type.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(prompt);
	}

	/** An empty name or brief is refused; a created group shows the success card, whose buttons open the group and the invitation. */
	@Test
	public void createGroup() throws Exception {
		Seed.Doctor a = Seed.certified("赵群主");
		signIn(a);
		// Saving is tried three times: with only a name, then with a brief holding the escaped
		// character, and finally with a valid brief.
		CreateGroupActivity create = start(CreateGroupActivity.class, new Intent());
		((EditText) create.findViewById(R.id.work_group_edit_name)).setText("急诊群");
		create.findViewById(R.id.head_right).performClick();
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.work_group_brief)).setText("急诊\uD83D\uDE00");
		create.findViewById(R.id.head_right).performClick();
		assertEquals(create.getString(R.string.u_emoji_unsupported), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.work_group_brief)).setText("急诊病例讨论");
		create.findViewById(R.id.head_right).performClick();
		// The success card's views exist only after the create call returns, so the test polls
		// until the name view can be found.
		waitFor("the success card", () -> create.findViewById(R.id.group_creat_name) != null);
		assertEquals("急诊群", text(create.getWindow().getDecorView(), R.id.group_creat_name));
		// The test reads the server's own record of the group. Index 0 works because this doctor
		// administers only this group.
		JSONObject admin = new JSONObject(Seed.get("v1.4/team", "userid", a.userid)).getJSONObject("results").getJSONArray("admin").getJSONObject(0);
		assertEquals("急诊病例讨论", admin.getString("brief"));
		String teamid = admin.getString("teaid");

		create.findViewById(R.id.group_detail).performClick();
		Intent open = nextStarted();
		assertEquals(GroupTopicActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(teamid, open.getStringExtra("teaid"));
		assertEquals(0, open.getIntExtra("isSeek", -1));
		create.findViewById(R.id.group_create_invite).performClick();
		Intent invite = nextStarted();
		assertEquals(GroupFriendOrDoctorActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(teamid, invite.getStringExtra("teamid"));
		assertEquals("急诊群", invite.getStringExtra("groupName"));
		assertEquals("赵群主", invite.getStringExtra("owername"));
	}

	/** An admin edits the group's profile from the topic list's details; the profile, and back in the list its title, show the change. */
	@Test
	public void editGroupProfile() throws Exception {
		Seed.Doctor o = Seed.certified("钱群主"), a = Seed.certified("钱管理");
		String t = Seed.team(o, "旧群名");
		Seed.join(t, o, a);
		// The owner makes a an admin, so the edit entry on the details page is open to a, who is
		// not the owner.
		Seed.ok(Seed.post("v1.0/team/admin", "userid", o.userid, "teamid", t, "admin", a.userid));
		signIn(a);
		GroupTopicActivity act = start(GroupTopicActivity.class, new Intent().putExtra("teaid", t).putExtra("isSeek", 0));
		View topics = fragment(act, TopicMainFragment.class).getView();
		// The topic list's title is the group name and is loaded from the server.
		waitFor("the topic list", () -> "旧群名".equals(text(topics, R.id.head_title)));
		topics.findViewById(R.id.head_right).performClick();
		waitFor("the group's details", () -> fragment(act, GroupDataFragement.class) != null && "旧群名".equals(text(dataView(act), R.id.group_name)));
		View v = dataView(act);
		v.findViewById(R.id.head_right).performClick();
		Intent edit = nextStarted();
		// The edit screen is started from the exact intent the details page sent, so it arrives
		// prefilled with the group's current data.
		CreateGroupActivity create = start(CreateGroupActivity.class, edit);
		EditText name = (EditText) create.findViewById(R.id.work_group_edit_name);
		assertEquals("旧群名", name.getText().toString());
		name.setText("新群名");
		create.findViewById(R.id.head_right).performClick();
		// Saving finishes the edit screen, and the test waits for that before reading its result.
		waitFor("the edit to be saved", create::isFinishing);
		assertEquals(200, shadowOf(create).getResultCode());
		// The result is delivered to the topic activity by hand, using the same intent the details
		// page started.
		shadowOf(act).receiveResult(edit, 200, shadowOf(create).getResultIntent());
		assertEquals("新群名", text(v, R.id.group_name));
		assertEquals("新群名", new JSONObject(Seed.get("v1.0/team/info", "teamid", t, "userid", a.userid)).getString("name"));
		// Going back from the details page must carry the new name into the topic list's title.
		v.findViewById(R.id.head_back).performClick();
		assertEquals("新群名", text(topics, R.id.head_title));
	}

	/** Recommended groups come 20 a page, the next page on demand; a tap opens the group's profile. */
	@Test
	public void recommendedGroups() throws Exception {
		Seed.Doctor o = Seed.certified("孙群主");
		// 21 groups ensure a second page exists when pages hold 20.
		for (int i = 0; i < 21; i++) Seed.team(o, "推荐群" + i);
		signIn(o);
		WorkGroupMainActivity main = start(WorkGroupMainActivity.class, new Intent().putExtra("backInteger", 0));
		GroupsSeekFragment seek = fragment(main, GroupsSeekFragment.class);
		waitFor("the first page", () -> seek.adapter != null);
		// DataManger.bbsTagstuijian is the shared list that holds every loaded page.
		assertEquals(20, DataManger.bbsTagstuijian.size());
		// The footer view is built from the list's wrapped adapter and clicked, which asks for
		// page 2.
		footer(seek.groupsListView).performClick();
		waitFor("the next page", () -> seek.page == 2);
		// Page 2 is appended to the same list, so its size passes 20 and the fragment's adapter
		// keeps counting every entry.
		assertTrue(DataManger.bbsTagstuijian.size() > 20);
		assertEquals(DataManger.bbsTagstuijian.size(), seek.adapter.getCount());

		WorkGroupsEntity third = DataManger.bbsTagstuijian.get(2);
		// With the header offset, list position header+2 is entry index 2.
		seek.groupsListView.performItemClick(null, seek.groupsListView.getHeaderViewsCount() + 2, 0);
		Intent open = nextStarted();
		assertEquals(third.getTeaid(), open.getStringExtra("teaid"));
		assertEquals(1, open.getIntExtra("isSeek", -1));
	}

	/** A tap on the list's "您可能感兴趣的群" header row opens nothing. */
	@Test
	public void headerRowTap() throws Exception {
		Seed.Doctor o = Seed.certified("孙群主");
		Seed.team(o, "推荐群");
		signIn(o);
		WorkGroupMainActivity main = start(WorkGroupMainActivity.class, new Intent().putExtra("backInteger", 0));
		GroupsSeekFragment seek = fragment(main, GroupsSeekFragment.class);
		waitFor("the first page", () -> seek.adapter != null);
		ListView list = seek.groupsListView;
		// List position 1 is the text header. Its child index is relative to the first visible
		// position.
		View header = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("您可能感兴趣的群", ((TextView) header).getText().toString());
		long t = SystemClock.uptimeMillis();
		float y = header.getTop() + header.getHeight() / 2f;
		// A down and an up at the same point 50 ms apart make a plain tap. The looper is then
		// idled for a second so any click handler could run before the check.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** The search box of the recommended groups opens the search; a name finds the group, a miss shows the empty text. */
	@Test
	public void searchGroups() throws Exception {
		Seed.Doctor o = Seed.certified("周群主");
		// The doctor's mobile is appended so that the name matches this one group only.
		String name = "搜索群" + o.mobile, t = Seed.team(o, name);
		signIn(o);
		WorkGroupMainActivity main = start(WorkGroupMainActivity.class, new Intent().putExtra("backInteger", 0));
		fragment(main, GroupsSeekFragment.class).getView().findViewById(R.id.patient_ku_search).performClick();
		// Pending main-thread work is run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent search = nextStarted();
		assertEquals(4, search.getIntExtra("backInteger", -1));
		SeekActivty seek = start(SeekActivty.class, search);
		ListView list = (ListView) seek.findViewById(R.id.patient_select_list);
		((EditText) seek.findViewById(R.id.patient_select_text)).setText(name);
		// Typing alone starts the search, and the test polls until the adapter holds exactly the
		// one group.
		waitFor("the group found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent open = nextStarted();
		assertEquals(t, open.getStringExtra("teaid"));
		assertEquals(1, open.getIntExtra("isSeek", -1));

		((EditText) seek.findViewById(R.id.patient_select_text)).setText("没有这个群" + o.mobile);
		TextView empty = (TextView) seek.findViewById(R.id.patient_nosearch);
		waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(seek.getString(R.string.work_group_seek_empty), empty.getText().toString());
	}

	/** A group's profile: header, counts, brief and member avatars; join, exit and edit by role (outsider, member, owner, internal group). */
	@Test
	public void groupProfileByRole() throws Exception {
		Seed.Doctor o = Seed.certified("吴群主"), m = Seed.certified("郑成员"), x = Seed.certified("冯医生");
		String t = Seed.team(o, "资料群"), inside = Seed.team(o, "内部群");
		Seed.join(t, o, m);
		// This second call changes the inside group with isallow 1. The outsider's profile of that
		// group then shows the join_only notice.
		Seed.ok(Seed.post("v1.0/team/add", "userid", o.userid, "teaid", inside, "name", "内部群", "brief", "内部", "isallow", 1));

		signIn(x);
		View v = dataView(profile(t));
		assertEquals("资料群", text(v, R.id.group_name));
		assertTrue(text(v, R.id.group_master).startsWith("群主：吴群主"));
		// The member count is 2: the owner and m.
		assertEquals("2", text(v, R.id.group_member));
		assertEquals("0", text(v, R.id.group_topic));
		assertEquals("资料群的简介", text(v, R.id.work_group_data_brief));
		// The list order follows buttons(): join, exit, edit. An outsider sees only join.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), buttons(v));
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.group_members);
		assertEquals(2, grid.getAdapter().getCount());
		// Cell 0 is the owner and cell 1 is m, whose doctor page opens.
		grid.performItemClick(null, 1, 0);
		Intent doctor = nextStarted();
		assertEquals(DoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals(m.userid, doctor.getStringExtra("userid"));
		assertEquals(View.VISIBLE, dataView(profile(inside)).findViewById(R.id.group_join_only).getVisibility());

		signIn(m);
		v = dataView(profile(t));
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), buttons(v));
		grid = (AdapterView<?>) v.findViewById(R.id.group_members);
		// A member's grid has one more cell than the outsider's. Cell 2 opens the invitation
		// screen rather than a doctor.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 0);
		Intent invite = nextStarted();
		assertEquals(GroupFriendOrDoctorActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(t, invite.getStringExtra("teamid"));
		assertEquals("吴群主", invite.getStringExtra("owername"));

		signIn(o);
		// The owner sees only edit, with no exit.
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), buttons(dataView(profile(t))));
	}

	/** A group's profile while the server can't be reached shows the retry page and the network toast. */
	@Test
	public void profileUnreachable() throws Exception {
		Seed.Doctor o = Seed.certified("韩群主");
		String t = Seed.team(o, "断网群");
		signIn(o);
		offline(() -> {
			// isSeek 1 makes the activity load the profile, which fails while offline(...) holds
			// the server away.
			GroupTopicActivity act = start(GroupTopicActivity.class, new Intent().putExtra("teaid", t).putExtra("isSeek", 1));
			waitFor("the retry page", () -> act.findViewById(R.id.page_iv) != null && act.findViewById(R.id.page_iv).isShown());
			assertEquals(act.getString(R.string.network), ShadowToast.getTextOfLatestToast());
		});
	}

	/** An outsider applies to join from the profile; the owner then has the application. */
	@Test
	public void applyToJoin() throws Exception {
		Seed.Doctor o = Seed.certified("陈群主"), x = Seed.certified("褚医生");
		String t = Seed.team(o, "申请群");
		signIn(x);
		View v = dataView(profile(t));
		v.findViewById(R.id.group_join).performClick();
		// Joining asks through a dialog first. Nothing is sent until its confirm button is
		// clicked.
		confirm();
		waitFor("the application", () -> "申请成功,请等待管理员审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, v.findViewById(R.id.group_join).getVisibility());
		assertEquals(v.getContext().getString(R.string.work_group_asked_result), text(v, R.id.group_join_asked));
		JSONObject ask = Seed.getArray("v1.0/team/apply", "userid", o.userid).getJSONObject(0);
		assertEquals(x.userid, ask.getString("userid"));
		assertEquals(t, ask.getString("teamid"));
		// Applications are stored with action 1. The invitations in inviteIntoGroup are stored
		// with action 2.
		assertEquals(1, ask.getInt("action"));
		// A freshly loaded profile also shows the pending state, so it comes from the server and
		// not only from the clicked view.
		assertEquals(View.VISIBLE, dataView(profile(t)).findViewById(R.id.group_join_asked).getVisibility());
	}

	/** A member leaves the group from its profile; the profile closes and the group is gone from the groups tab. */
	@Test
	public void leaveGroup() throws Exception {
		Seed.Doctor o = Seed.certified("卫群主"), m = Seed.certified("蒋成员");
		String t = Seed.team(o, "退出群");
		Seed.join(t, o, m);
		// Starting the main screen fills DataManger.workGroups, which teaids() reads.
		start(MainActivity.class, signIn(m));
		assertTrue(teaids().contains(t));
		GroupTopicActivity act = profile(t);
		dataView(act).findViewById(R.id.group_exit).performClick();
		confirm();
		waitFor("the profile to close", act::isFinishing);
		assertFalse(teaids().contains(t));
		// After leaving, the server reports the same role value, -2, that a removed member gets in
		// manageMembers.
		assertEquals(-2, new JSONObject(Seed.get("v1.0/verify/role", "teamid", t, "userid", m.userid)).getInt("isadmin"));
	}

	/** A group's topic list: first page, more, refresh; a topic, a new topic (the list reloads after it) and the group's details open from it. */
	@Test
	public void topicList() throws Exception {
		Seed.Doctor o = Seed.certified("沈群主");
		String t = Seed.team(o, "话题群");
		// 21 topics give one full page of 20 and a second page holding one.
		for (int i = 0; i < 21; i++) Seed.post("v1.0/bbs/add", "userid", o.userid, "teamid", t, "title", "话题" + i);
		signIn(o);
		GroupTopicActivity act = start(GroupTopicActivity.class, new Intent().putExtra("teaid", t).putExtra("isSeek", 0));
		TopicMainFragment topics = fragment(act, TopicMainFragment.class);
		PullListView list = (PullListView) topics.getView().findViewById(R.id.topic_list);
		waitFor("the first page", () -> count(list) == 20);
		assertEquals("话题群", text(topics.getView(), R.id.head_title));
		footer(list).performClick();
		waitFor("the next page", () -> count(list) == 21);

		Seed.post("v1.0/bbs/add", "userid", o.userid, "teamid", t, "title", "新话题");
		list.performRefresh();
		// A refresh drops back to the first page of 20, and the newest topic is at the first row
		// after the headers.
		waitFor("the refreshed list", () -> count(list) == 20 && "新话题".equals(((BBSEntity) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle()));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent chat = nextStarted();
		assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("新话题", ((BBSEntity) chat.getSerializableExtra("bbs")).getTitle());
		// The chat screen gets the viewer's role value. For the owner this is 2.
		assertEquals(2, chat.getIntExtra("isadmin", -1));
		topics.getView().findViewById(R.id.topic_new).performClick();
		Intent create = nextStarted();
		assertEquals(CreateTopicActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(t, create.getStringExtra("teamid"));
		assertEquals(0, create.getIntExtra("isnew", -1));
		// The topic is seeded on the server by the test, so only the reload after RESULT_OK can
		// bring it into the list.
		Seed.post("v1.0/bbs/add", "userid", o.userid, "teamid", t, "title", "发表的话题");
		shadowOf(act).receiveResult(create, Activity.RESULT_OK, null);
		waitFor("the list with the new topic", () -> "发表的话题".equals(((BBSEntity) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle()));

		topics.getView().findViewById(R.id.head_right).performClick();
		waitFor("the group's details", () -> fragment(act, GroupDataFragement.class) != null
				&& "话题群".equals(text(dataView(act), R.id.group_name)));
	}

	/** A member can't be chosen and nothing chosen is refused; a friend, then a searched doctor, are invited; the join code goes to the WeChat share. */
	@Test
	public void inviteIntoGroup() throws Exception {
		// f is a friend, d is reached only by search, and m is already a member.
		Seed.Doctor o = Seed.certified("韩群主"), f = Seed.certified("杨好友"), d = Seed.certified("朱医生"), m = Seed.certified("马成员");
		Seed.befriend(o, f);
		String t = Seed.team(o, "邀请群");
		Seed.join(t, o, m);
		signIn(o);
		Intent intent = new Intent().putExtra("teamid", t).putExtra("groupName", "邀请群").putExtra("owername", "韩群主");
		GroupFriendOrDoctorActivity act = start(GroupFriendOrDoctorActivity.class, intent);
		ExpandableListView friends = (ExpandableListView) act.findViewById(R.id.groups_friend);
		waitFor("the friends", () -> friends.getExpandableListAdapter() != null);
		// Choosing m, who is already a member, leaves nothing chosen, so saving is refused with
		// the invite string toast.
		pick(act, m.mobile);
		act.findViewById(R.id.head_right).performClick();
		assertEquals(act.getString(R.string.work_group_create_invite), ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.groups_my_friend).performClick();
		// The first friend's row is built through the adapter and its checkbox is clicked. This is
		// how a friend is chosen without scrolling the list.
		friends.getExpandableListAdapter().getChildView(0, 0, false, null, friends).findViewById(R.id.list_checkbox).performClick();
		invite(act, "您将邀请【杨好友】等1位好友加入群");

		// A second screen is started from the same intent for the search path, because the first
		// one finished after inviting.
		GroupFriendOrDoctorActivity again = start(GroupFriendOrDoctorActivity.class, intent);
		pick(again, d.mobile);
		invite(again, "您将邀请【朱医生】等1位好友加入群");
		for (Seed.Doctor who : Arrays.asList(f, d)) {
			JSONObject inv = Seed.getArray("v1.0/team/apply", "userid", who.userid).getJSONObject(0);
			assertEquals(2, inv.getInt("action"));
			assertEquals(t, inv.getString("teamid"));
		}

		// The share result is read only from the toast it shows.
		again.findViewById(R.id.groups_weixin).performClick();
		waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The members screen's invite opens the invitation, with the owner's name, before the members have loaded. */
	@Test
	public void inviteFromMembersAtOnce() throws Exception {
		Seed.Doctor o = Seed.certified("郭群主");
		String t = Seed.team(o, "快邀群");
		signIn(o);
		dataView(profile(t)).findViewById(R.id.group_member_detail).performClick();
		// create() alone runs only onCreate, so the members have not been loaded when the invite
		// button is clicked.
		GroupMemberActivity act = Robolectric.buildActivity(GroupMemberActivity.class, nextStarted()).create().get();
		act.findViewById(R.id.head_right).performClick();
		Intent invite = nextStarted();
		assertEquals(GroupFriendOrDoctorActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("郭群主", invite.getStringExtra("owername"));
	}

	/** Searches a doctor by mobile and taps the one row found. */
	static void pick(GroupFriendOrDoctorActivity act, String mobile) {
		((EditText) act.findViewById(R.id.groups_add_seek)).setText(mobile);
		ListView found = (ListView) act.findViewById(R.id.groups_seek_list);
		// The search result list must be visible, not merely filled, before it is used.
		waitFor("the doctor found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1
				&& found.getVisibility() == View.VISIBLE);
		// Unlike the other item clicks here, this one passes a row view built by the adapter
		// instead of null.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
	}

	/** Confirms the invitation of the chosen doctors and waits for it to be sent. */
	static void invite(GroupFriendOrDoctorActivity act, String prompt) {
		act.findViewById(R.id.head_right).performClick();
		// The dialog's title names the first chosen doctor and how many are invited.
		assertEquals(prompt, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.frragment_dialog_title));
		confirm();
		// A sent invitation closes the screen.
		waitFor("the invitation", act::isFinishing);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
	}

	/** The members screen shows owner, admins and members; search finds a member or shows the empty text; a row opens the doctor. */
	@Test
	public void browseMembers() throws Exception {
		Seed.Doctor o = Seed.certified("秦群主"), a = Seed.certified("尤管理"), m = Seed.certified("许成员");
		String t = Seed.team(o, "成员群");
		Seed.join(t, o, a);
		Seed.join(t, o, m);
		Seed.ok(Seed.post("v1.0/team/admin", "userid", o.userid, "teamid", t, "admin", a.userid));
		signIn(m);
		GroupMemberActivity act = members(profile(t));
		// The first list_item found on the screen is the owner's row.
		assertTrue(text(act.getWindow().getDecorView(), R.id.list_item).startsWith("秦群主"));
		// The admin header shows the count as admins over a limit, here 1 of 3.
		assertEquals("管理员(1/3)", text(act.getWindow().getDecorView(), R.id.work_dept_member_admin_number));
		ListView list = (ListView) act.findViewById(R.id.work_dept_member_list);
		// Viewed by m, the member list holds one row, m, which is also the row opened below.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(m.userid, nextStarted().getStringExtra("userid"));

		((EditText) act.findViewById(R.id.patient_search_text)).setText(a.mobile);
		ListView found = (ListView) act.findViewById(R.id.search_list);
		waitFor("the member found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertTrue(text(rowView(found, 0), R.id.list_item).startsWith("尤管理"));
		((EditText) act.findViewById(R.id.patient_search_text)).setText("无此人");
		TextView empty = (TextView) act.findViewById(R.id.list_empty_toast);
		waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(act.getString(R.string.work_menu_subscribe_no_member), empty.getText().toString());
	}

	/** The owner makes a member admin, unmakes the admin and removes a member; an admin has no menu on his own row. */
	@Test
	public void manageMembers() throws Exception {
		Seed.Doctor o = Seed.certified("何群主"), a = Seed.certified("吕成员"), m = Seed.certified("施成员");
		String t = Seed.team(o, "管理群");
		Seed.join(t, o, a);
		Seed.join(t, o, m);
		signIn(o);
		GroupMemberActivity act = members(profile(t));
		ListView members = (ListView) act.findViewById(R.id.work_dept_member_list);
		// Item 0 of the first member's swipe menu makes that member, a, an admin.
		menu(members, 0, 0);
		confirm();
		// The change must show both on the server (role 1) and in the admin list.
		waitFor("the new admin", () -> role(t, a) == 1 && count((ListView) act.findViewById(R.id.work_dept_member_admin_list)) == 1);
		menu((ListView) act.findViewById(R.id.work_dept_member_admin_list), 0, 0);
		confirm();
		// Unmaking the admin brings a back to the member list, so the list holds 2 rows again.
		waitFor("the admin unmade", () -> role(t, a) == 0 && count(members) == 2);
		// Row 1 is now m, and menu item 1 removes m.
		menu(members, 1, 1);
		confirm();
		waitFor("the member removed", () -> role(t, m) == -2 && count(members) == 1);
		act.findViewById(R.id.head_back).performClick();
		// Leaving after changes returns result 101 with ischange 1, so the opener knows to reload.
		assertEquals(101, shadowOf(act).getResultCode());
		assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("ischange", -1));

		Seed.ok(Seed.post("v1.0/team/admin", "userid", o.userid, "teamid", t, "admin", a.userid));
		signIn(a);
		ListView admins = (ListView) members(profile(t)).findViewById(R.id.work_dept_member_admin_list);
		// An admin's own row has no menu items at all.
		assertEquals(0, menuSize(admins, 0));
	}

	/** Removing a member who has just left is refused; the reason shows and the loading overlay goes. */
	@Test
	public void refusedRemoval() throws Exception {
		Seed.Doctor o = Seed.certified("何群主"), m = Seed.certified("施成员");
		String t = Seed.team(o, "管理群");
		Seed.join(t, o, m);
		signIn(o);
		GroupMemberActivity act = members(profile(t));
		// m leaves on the server after the screen has loaded, so the row offered for removal is
		// stale.
		Seed.ok(Seed.post("v1.0/team/exit", "userid", m.userid, "teamid", t));
		menu((ListView) act.findViewById(R.id.work_dept_member_list), 0, 1);
		confirm();
		waitFor("the refusal", () -> "该成员身份已变更".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog here is the loading overlay that the removal raised, and it must be
		// closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The owner's group notifications list an application and an invitation; the application is accepted from the list, the invitation ignored from its detail. */
	@Test
	public void groupNotifications() throws Exception {
		Seed.Doctor o = Seed.certified("孔群主"), x = Seed.certified("曹医生"), p = Seed.certified("严群主");
		String t = Seed.team(o, "通知群"), other = Seed.team(p, "别人的群");
		// x applies to the owner's group, and p invites the owner into another group. These make
		// the two notifications.
		Seed.ok(Seed.post("v1.0/team/join", "userid", x.userid, "teamid", t));
		JSONObject member = new JSONObject().put("userid", o.userid);
		Seed.ok(Seed.post("v1.0/team/invite", "userid", p.userid, "teaid", other, "memberList", new JSONArray().put(member)));
		signIn(o);
		WorkGroupMainActivity act = start(WorkGroupMainActivity.class, new Intent().putExtra("backInteger", 1));
		GroupNewsFragment news = fragment(act, GroupNewsFragment.class);
		waitFor("the notifications", () -> news.verifyAdapter != null);
		assertEquals(2, news.verifyAdapter.getCount());
		// Entry 0 is the invitation (action 2) and entry 1 is the application (action 1).
		assertEquals(2, (int) DataManger.groupNews.get(0).getAction());
		assertEquals(1, (int) DataManger.groupNews.get(1).getAction());

		// The accept button on row 1 sets that entry's status to 1, and x joins with role 0.
		rowView(news.listView, 1).findViewById(R.id.list_item_btn).performClick();
		waitFor("the application accepted", () -> DataManger.groupNews.get(1).getStatus() == 1);
		assertEquals(0, role(t, x));

		news.listView.performItemClick(null, 0, 0);
		// The detail fragment is added at once but fills newsinfo only after loading, so both
		// conditions are polled.
		waitFor("the invitation's detail", () -> fragment(act, GroupNewsVerifyFragment.class) != null
				&& fragment(act, GroupNewsVerifyFragment.class).newsinfo != null);
		View detail = fragment(act, GroupNewsVerifyFragment.class).getView();
		assertEquals("别人的群", text(detail, R.id.group_name));
		detail.findViewById(R.id.group_add_no).performClick();
		// Ignoring sets status 2, and the owner stays outside the other group (role -2).
		waitFor("the invitation ignored", () -> DataManger.groupNews.get(0).getStatus() == 2);
		assertEquals("已忽略本消息", ShadowToast.getTextOfLatestToast());
		assertEquals(-2, role(other, o));
	}

	// ---- helpers ----

	/** A group's profile as the app opens it from a search or a notification (GroupTopicActivity, isSeek 1), loaded. */
	GroupTopicActivity profile(String teaid) {
		// isSeek 1 loads the profile page instead of the topic list.
		GroupTopicActivity act = start(GroupTopicActivity.class, new Intent().putExtra("teaid", teaid).putExtra("isSeek", 1));
		waitFor("the group's profile", () -> {
			GroupDataFragement data = fragment(act, GroupDataFragement.class);
			// The role and the name are loaded separately, so the test waits for both. Checks of
			// the join, exit and edit buttons need the role.
			return data != null && data.entity != null && data.entity.getIsadmin() != null && text(data.getView(), R.id.group_name).length() > 0;
		});
		return act;
	}

	static View dataView(GroupTopicActivity act) {
		// This throws a NullPointerException if the details fragment has not been added yet.
		return fragment(act, GroupDataFragement.class).getView();
	}

	/** The members screen opened from the profile's members row, loaded. */
	GroupMemberActivity members(GroupTopicActivity profile) {
		dataView(profile).findViewById(R.id.group_member_detail).performClick();
		GroupMemberActivity act = start(GroupMemberActivity.class, nextStarted());
		// The back row becomes visible only once the members have loaded.
		waitFor("the members", () -> act.findViewById(R.id.list_item_left_back).getVisibility() == View.VISIBLE);
		return act;
	}

	/** Visibility of join, exit and edit. */
	static List<Integer> buttons(View v) {
		// The order is join, exit, edit, with head_right as the edit button.
		return Arrays.asList(v.findViewById(R.id.group_join).getVisibility(), v.findViewById(R.id.group_exit).getVisibility(),
				v.findViewById(R.id.head_right).getVisibility());
	}

	/**
	 * Reads the role value from the server. Checked exceptions are wrapped so that it can sit
	 * inside waitFor conditions.
	 */
	static int role(String teamid, Seed.Doctor d) {
		try {
			return new JSONObject(Seed.get("v1.0/verify/role", "teamid", teamid, "userid", d.userid)).getInt("isadmin");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps item {@code index} of the swipe menu of the row at {@code position}. */
	static void menu(ListView list, int position, int index) {
		// A new row is built by the adapter with no view to reuse. Its child 1 holds the swipe
		// menu's items in order.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
	}

	static int menuSize(ListView list, int position) {
		// Counts the items in the swipe menu built for that row. Zero means the row has no
		// actions.
		return ((ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1)).getChildCount();
	}

	static void confirm() {
		// Only the most recently shown dialog is confirmed, so it must be the one just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/**
	 * Copies the ids so that equality checks compare against the cached list as it stands at that
	 * moment.
	 */
	static List<String> teaids() {
		List<String> out = new ArrayList<>();
		for (WorkGroupsEntity g : DataManger.workGroups) out.add(g.getTeaid());
		return out;
	}

	/** The host's added fragment of this type (support-v4 r7 has no getFragments()). */
	static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
		try {
			Field added = host.getSupportFragmentManager().getClass().getDeclaredField("mAdded");
			added.setAccessible(true);
			// The first added fragment of the type wins, and null comes back when none has been
			// added yet. waitFor conditions rely on that null.
			for (Object f : (List<?>) added.get(host.getSupportFragmentManager())) if (type.isInstance(f)) return type.cast(f);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked so that waitFor lambdas can call this
			// method.
			throw new RuntimeException(e);
		}
		return null;
	}

	/** Rows of the list, without headers and footers. */
	static int count(ListView list) {
		// This returns 0 before any adapter is set, so polling can start before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of the adapter's row at this position (headers excluded). */
	static View rowView(ListView list, int position) {
		// Each call builds a new view with no view to reuse, so it reflects the adapter's current
		// data.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The "load more" footer of a PullListView. */
	static View footer(ListView list) {
		// The wrapped adapter puts footers last, so its final position is the load-more footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
