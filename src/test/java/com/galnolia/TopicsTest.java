package com.galnolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.activity.group.CreateTopicActivity;
import com.galnolia.activity.group.DiscussMangerActivity;
import com.galnolia.activity.group.GroupAtMemberActivity;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.group.WorkGroupMainActivity;
import com.galnolia.adapter.TopicAdapter;
import com.galnolia.service.TopicUploadService;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.Record;
import com.galnolia.fragment.chat.FragmentChat;
import com.galnolia.service.MessageService;
import com.galnolia.service.YangService;
import com.igexin.sdk.PushManager;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topics and group chat: posting and editing topics, reading and replying, mentions, withdrawing and resending, files from a PC, favourites and topic management. */
public class TopicsTest extends AppTest {
	private Seed.Doctor owner, me;
	private String teamid;

	/** From the topic list a member posts text, a sticker, a photo, a video and a voice clip; all go up, bbs/add posts them and the topic is listed. */
	@Test
	public void postTopic() throws Exception {
		member();
		stickers();
		GroupTopicActivity list = topicList();
		list.findViewById(R.id.topic_new).performClick();
		Intent createIntent = nextStarted();
		CreateTopicActivity create = start(CreateTopicActivity.class, createIntent);
		XhsEmoticonsKeyBoardBar bar = create.findViewById(R.id.kv_bar_create);
		((EditText) create.findViewById(R.id.topic_title)).setText("胸痛病例讨论");
		send(bar, "患者男，56岁");
		tapSticker(bar);
		apps(create, 0);
		sheet(0);
		takePhoto(create);
		apps(create, 1);
		sheet(0);
		shadowOf(create).receiveResult(forResult(create), 200, new Intent().putExtra("output", video()));
		talk(bar.djBtn);
		List<Record> items = ((TopicAdapter) ((ListView) create.findViewById(R.id.topic_list)).getAdapter()).topiclist;
		until("the uploads", () -> items.size() == 5 && items.stream().allMatch(r -> r.getIsfinish() == 2));
		assertEquals(create.getString(R.string.upload_finish), ShadowToast.getTextOfLatestToast());

		create.findViewById(R.id.head_right).performClick();
		Intent chat = nextStarted();
		assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
		BBSEntity bbs = (BBSEntity) chat.getSerializableExtra("bbs");
		JSONArray body = topic(bbs.getBbsid()).getJSONArray("replyList");
		int[] types = {0, 5, 1, 2, 3};
		for (int i = 0; i < types.length; i++) {
			JSONObject item = body.getJSONObject(i);
			assertEquals(types[i], item.getInt("typeid"));
			if (types[i] != 0 && types[i] != 5) assertTrue(oss(item.getString("url")) > 0);
		}
		assertEquals("患者男，56岁", body.getJSONObject(0).getString("text"));

		shadowOf(create).receiveResult(chat, Activity.RESULT_OK, null);
		assertTrue(create.isFinishing());
		shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
		ListView topics = list.findViewById(R.id.topic_list);
		until("the new topic in the list", () -> topics.getAdapter().getCount() == topics.getHeaderViewsCount() + topics.getFooterViewsCount() + 1);
		assertEquals("胸痛病例讨论", ((BBSEntity) topics.getItemAtPosition(topics.getHeaderViewsCount())).getTitle());
	}

	/** A chosen video over 4 MB and wider than 480 px, in a folder whose name has a space, is transcoded and uploaded. */
	@Test
	public void chosenLargeVideo() throws Exception {
		member();
		CreateTopicActivity create = newTopic();
		apps(create, 1);
		sheet(1);
		File f = new File(app.getExternalFilesDir(null), "My Videos/v.mp4");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[4 * 1024 * 1024 + 1024]);
		}
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		shadowOf(create).receiveResult(forResult(create), 200, new Intent().putExtra("avipaths", f.getPath()).putExtra("time", 7));
		List<Record> items = ((TopicAdapter) ((ListView) create.findViewById(R.id.topic_list)).getAdapter()).topiclist;
		until("the compression to start", () -> shadowOf(app).peekNextStartedService() != null);
		Robolectric.buildService(TopicUploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		until("the upload", () -> items.size() == 1 && items.get(0).getIsfinish() == 2);
	}

	/** Checks on a new topic: no title, an upload still running, leaving with content asks first. */
	@Test
	public void postTopicChecks() throws Exception {
		member();
		CreateTopicActivity create = newTopic();
		create.findViewById(R.id.head_right).performClick();
		assertEquals(create.getString(R.string.work_groups_title_null), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.topic_title)).setText("题目");
		apps(create, 0);
		sheet(1);
		shadowOf(create).receiveResult(forResult(create), Activity.RESULT_OK, new Intent().putExtra("imagepath", image()));
		TopicAdapter items = (TopicAdapter) ((ListView) create.findViewById(R.id.topic_list)).getAdapter();
		// one task at a time: the upload starts when the row is drawn, and its reply waits in the queue behind
		for (int i = 0; i < 100 && !items.isupload; i++) shadowOf(Looper.getMainLooper()).runOneTask();
		create.findViewById(R.id.head_right).performClick();
		assertEquals(create.getString(R.string.work_group_topic_loading), ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.head_back).performClick();
		assertEquals(create.getString(R.string.issave_topic), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.frragment_dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(create.isFinishing());
	}

	/** The back key with a title entered asks first; the screen stays until the doctor confirms. */
	@Test
	public void backKeyAsks() throws Exception {
		member();
		CreateTopicActivity create = newTopic();
		((EditText) create.findViewById(R.id.topic_title)).setText("题目");
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(create.getString(R.string.issave_topic), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.frragment_dialog_title)).getText().toString());
		assertFalse(create.isFinishing());
	}

	/** A picked photo gone before its row is drawn fails to upload (the list stays up); submitting anyway posts the rest. */
	@Test
	public void submitWithFailedUpload() throws Exception {
		member();
		CreateTopicActivity create = newTopic();
		((EditText) create.findViewById(R.id.topic_title)).setText("题目");
		send(create.findViewById(R.id.kv_bar_create), "正文");
		apps(create, 0);
		sheet(1);
		shadowOf(create).receiveResult(forResult(create), Activity.RESULT_OK, new Intent().putExtra("imagepath", image()));
		List<Record> items = ((TopicAdapter) ((ListView) create.findViewById(R.id.topic_list)).getAdapter()).topiclist;
		assertTrue(new File(items.get(1).getPath()).delete());
		until("the failed upload", () -> items.get(1).getIsfinish() == 3);
		create.findViewById(R.id.head_right).performClick();
		assertEquals(create.getString(R.string.topic_file_hasfail_send), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.frragment_dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		BBSEntity bbs = (BBSEntity) nextStarted().getSerializableExtra("bbs");
		JSONArray body = topic(bbs.getBbsid()).getJSONArray("replyList");
		assertEquals(1, body.length());
		assertEquals("正文", body.getJSONObject(0).getString("text"));
	}

	/** A photo and a voice clip deleted while they wait behind another upload are not uploaded. */
	@Test
	public void deleteQueuedUploads() throws Exception {
		member();
		CreateTopicActivity create = newTopic();
		ListView list = create.findViewById(R.id.topic_list);
		TopicAdapter items = (TopicAdapter) list.getAdapter();
		create.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("imagepath", image()));
		create.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("imagepath", image()));
		View hold = ((XhsEmoticonsKeyBoardBar) create.findViewById(R.id.kv_bar_create)).djBtn;
		long down = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		List<Record> queued = new ArrayList<>(items.topiclist.subList(1, 3));
		// drawn one by one without the looper: the first upload runs, its answer waits behind the deletes
		row(list, 0);
		row(list, 2).findViewById(R.id.topic_delete_audio).performClick();
		row(list, 1).findViewById(R.id.topic_delete_image).performClick();
		until("the upload", () -> !items.isupload);
		assertEquals(1, items.topiclist.size());
		for (Record r : queued) assertNull(r.getFileid());
	}

	/** The author edits the title and adds a paragraph from the topic's menu; the chat reports the new title. */
	@Test
	public void editMyTopic() throws Exception {
		member();
		String bbsid = post(me, "旧标题", "第一段");
		GroupChatActivity chat = openTopic(topicList(), 0);
		chat.findViewById(R.id.imgBtn_reght_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_updata_zhuti).performClick();
		Intent editIntent = nextStarted();
		CreateTopicActivity edit = start(CreateTopicActivity.class, editIntent);
		EditText title = edit.findViewById(R.id.topic_title);
		until("the topic to edit", () -> "旧标题".equals(title.getText().toString()));
		title.setText("新标题");
		send(edit.findViewById(R.id.kv_bar_create), "第二段");
		edit.findViewById(R.id.head_right).performClick();
		until("the edit to be saved", edit::isFinishing);
		assertEquals("新标题", shadowOf(edit).getResultIntent().getStringExtra("title"));
		JSONObject t = topic(bbsid);
		assertEquals("新标题", t.getString("title"));
		assertEquals("第二段", t.getJSONArray("replyList").getJSONObject(1).getString("text"));
		shadowOf(chat).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		chat.findViewById(R.id.head_back).performClick();
		assertEquals(203, shadowOf(chat).getResultCode());
	}

	/** The edit opens from the menu with no view focused; back from it (the result comes after onRestart) the chat is rebuilt with the new title. */
	@Test
	public void chatRebuiltAfterEdit() throws Exception {
		member();
		post(me, "旧标题", "第一段");
		ListView topics = topicList().findViewById(R.id.topic_list);
		topics.performItemClick(null, topics.getHeaderViewsCount(), 0);
		ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class, nextStarted()).setup();
		GroupChatActivity chat = screen.get();
		until("the replies", () -> chat.findViewById(R.id.imgBtn_shoucang).isClickable());
		chat.findViewById(R.id.imgBtn_reght_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_updata_zhuti).performClick();
		Intent edit = nextStarted();
		screen.pause().stop().restart();
		shadowOf(chat).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("title", "新标题"));
		screen.resume();
		until("the chat rebuilt", () -> chat(chat) != null && chat(chat).kv_bar.lin_keboard_border.getVisibility() == View.VISIBLE);
		assertEquals("新标题", ((TextView) chat.findViewById(R.id.txt_title_content)).getText().toString());
	}

	/** A topic opens with its body on top and the newest 20 replies; pulling loads the older ones; a new reply arrives by push. */
	@Test
	public void readTopicAndReplies() throws Exception {
		member();
		String bbsid = post(owner, "查房记录", "入院心电图");
		for (int i = 1; i <= 25; i++) reply(owner, bbsid, "回复" + i);
		pushOn();
		GroupChatActivity chat = openTopic(topicList(), 0);
		assertEquals(20, FragmentChat.messageAdapter.getCount());
		assertEquals("回复25", FragmentChat.messageAdapter.getItem(19).getText());
		assertEquals("王主任", ((TextView) chat.findViewById(R.id.txt_ct_name)).getText().toString());
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_title_listview)).getAdapter().getCount());
		FragmentChat.mMsgListView.performRefresh();
		until("the older replies", () -> FragmentChat.messageAdapter.getCount() == 25);
		assertEquals("回复1", FragmentChat.messageAdapter.getItem(0).getText());
		reply(owner, bbsid, "新的回复");
		until("the new reply pushed into the open topic", () -> "新的回复".equals(FragmentChat.messageAdapter.getItem(FragmentChat.messageAdapter.getCount() - 1).getText()));
	}

	/** An older page that fails offers a retry, which shows the replies once. */
	@Test
	public void retryAfterOlderPageFails() throws Exception {
		member();
		String bbsid = post(owner, "查房记录", "入院心电图");
		for (int i = 1; i <= 25; i++) reply(owner, bbsid, "回复" + i);
		GroupChatActivity chat = openTopic(topicList(), 0);
		offline(() -> {
			FragmentChat.mMsgListView.performRefresh();
			until("the retry page", () -> chat.findViewById(R.id.page_iv) != null && chat.findViewById(R.id.page_iv).isShown());
		});
		chat.findViewById(R.id.page_iv).performClick();
		until("the replies again", () -> FragmentChat.mMsgListView.isShown());
		assertEquals(20, FragmentChat.messageAdapter.getCount());
	}

	/** A member replies with text, a sticker, a photo, a video and a voice clip; each is posted and another member's phone gets a push for it. */
	@Test
	public void replyWithEachKind() throws Exception {
		member();
		Seed.Doctor other = Seed.certified("赵医生");
		Seed.join(teamid, owner, other);
		String phone = phone(other);
		stickers();
		String bbsid = post(owner, "会诊", "请大家看看");
		GroupChatActivity chat = openTopic(topicList(), 0);
		FragmentChat f = chat(chat);
		send(f.kv_bar, "同意手术");
		tapSticker(f.kv_bar);
		apps(chat, 0);
		sheet(1);
		shadowOf(chat).receiveResult(forResult(chat), Activity.RESULT_OK, new Intent().putExtra("imagepath", image()));
		apps(chat, 1);
		sheet(0);
		shadowOf(chat).receiveResult(forResult(chat), 200, new Intent().putExtra("output", video()));
		talk(f.kv_bar.djBtn);
		until("the replies to be sent", () -> sent() == 5);
		JSONArray replies = replies(bbsid);
		List<String> ids = new ArrayList<>(), types = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			JSONObject r = replies.getJSONObject(i);
			types.add(r.getString("typeid"));
			ids.add(r.getString("repid"));
			if (r.getInt("typeid") == 0) assertEquals("同意手术", r.getString("text"));
			if (r.getInt("typeid") == 1 || r.getInt("typeid") == 2) assertTrue(oss(r.getString("url")) > 0);
		}
		types.sort(null);
		assertEquals(List.of("0", "1", "2", "3", "5"), types);
		JSONArray pushed = pushes(phone);
		assertEquals(5, pushed.length());
		for (int i = 0; i < 5; i++) {
			assertEquals(8, pushed.getJSONObject(i).getInt("action"));
			assertTrue(ids.contains(pushed.getJSONObject(i).getString("talkid")));
		}
	}

	/** Typing @ opens the member list; the picked doctor gets the @ notice, and not again with a later reply. */
	@Test
	public void mentionMember() throws Exception {
		member();
		Seed.Doctor other = Seed.certified("赵医生");
		Seed.join(teamid, owner, other);
		String phone = phone(other);
		post(owner, "会诊", "请大家看看");
		GroupChatActivity chat = openTopic(topicList(), 0);
		FragmentChat f = chat(chat);
		f.kv_bar.et_chat.setSelection(0);
		f.kv_bar.et_chat.append("@");
		Intent at = nextStarted();
		assertEquals(teamid, at.getStringExtra("bbs"));
		GroupAtMemberActivity pick = start(GroupAtMemberActivity.class, at);
		ListView members = pick.findViewById(R.id.lv_at_member);
		until("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() > 2);
		int row = -1;
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			Object o = members.getAdapter().getItem(i);
			if (o instanceof Doctor && "赵医生".equals(((Doctor) o).getRealname())) row = i;
		}
		members.performItemClick(null, row, row);
		assertTrue(pick.isFinishing());
		assertEquals("@赵医生 ", f.kv_bar.et_chat.getText().toString());
		f.kv_bar.et_chat.append("请看心电图");
		send(f.kv_bar, f.kv_bar.et_chat.getText().toString());
		until("the mention", () -> sent() == 1);
		send(f.kv_bar, "谢谢");
		until("the second reply", () -> sent() == 2);
		JSONArray pushed = pushes(phone);
		assertEquals(2, pushed.length());
		assertEquals(21, pushed.getJSONObject(0).getInt("action"));
		assertEquals(8, pushed.getJSONObject(1).getInt("action"));
	}

	/** With exactly 20 others in the group, loading more finds none and the 20 stay listed. */
	@Test
	public void noMoreMembers() throws Exception {
		member();
		for (int i = 0; i < 19; i++) Seed.join(teamid, owner, Seed.certified("成员" + i));
		GroupAtMemberActivity pick = start(GroupAtMemberActivity.class, new Intent().putExtra("bbs", teamid));
		ListView members = pick.findViewById(R.id.lv_at_member);
		until("the members", () -> GroupsTest.count(members) == 20);
		View more = GroupsTest.footer(members);
		more.performClick();
		TextView tip = more.findViewById(R.id.pull_text);
		until("the end of the list", () -> members.getVisibility() != View.VISIBLE || pick.getString(R.string.n_no_more).contentEquals(tip.getText()));
		assertEquals(View.VISIBLE, members.getVisibility());
		assertEquals(20, GroupsTest.count(members));
	}

	/** Long-pressing my reply withdraws it (the row becomes a notice, the server recalls it); another's text is copied. */
	@Test
	public void withdrawAndCopy() throws Exception {
		member();
		String bbsid = post(owner, "会诊", "请大家看看");
		reply(owner, bbsid, "复制这段话，加量+5%");
		reply(me, bbsid, "发错了");
		GroupChatActivity chat = openTopic(topicList(), 0);
		bubble(0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chat_copy_menu).performClick();
		assertEquals("复制这段话，加量+5%", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		bubble(1);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chat_delete_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		until("the withdrawal", () -> FragmentChat.messageAdapter.getItem(1).getTypeid() == -1);
		assertEquals(chat.getString(R.string.chat_message_withdraw_text), FragmentChat.messageAdapter.getItem(1).getText());
		assertEquals(-1, replies(bbsid).getJSONObject(0).getInt("typeid"));
	}

	/** A long press on my image opens the menu only; letting go doesn't open the image behind it. */
	@Test
	public void longPressImage() throws Exception {
		member();
		String bbsid = post(owner, "会诊", "请大家看看");
		Seed.ok(Seed.post("v1.3/reply", "userid", me.userid, "teamid", teamid, "bbsid", bbsid, "typeid", 1, "text", "img/ecg.png"));
		openTopic(topicList(), 0);
		View photo = row(0).findViewById(R.id.iv_chart_item_photo);
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		settle();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** My reply that failed, drawn in a row a sent reply had, offers no menu that would act on the sent one. */
	@Test
	public void noMenuOnFailedReply() throws Exception {
		member();
		String bbsid = post(owner, "会诊", "请大家看看");
		for (int i = 1; i <= 12; i++) reply(me, bbsid, "回复" + i);
		GroupChatActivity chat = openTopic(topicList(), 0);
		Seed.post("v1.0/team/deluser", "userid", owner.userid, "teamid", teamid, "member", me.userid);
		send(chat(chat).kv_bar, "我来补充");
		until("the refusal", () -> FragmentChat.messageAdapter.getItem(12).getFinish() == -1);
		row(0);
		row(12).findViewById(R.id.textView2).performLongClick();
		assertEquals(null, shadowOf(app).getLatestPopupWindow());
	}

	/** A reply the server refused shows the resend button; once the doctor is back in the group, resending posts it. */
	@Test
	public void resendFailedReply() throws Exception {
		member();
		String bbsid = post(owner, "会诊", "请大家看看");
		GroupChatActivity chat = openTopic(topicList(), 0);
		FragmentChat f = chat(chat);
		Seed.post("v1.0/team/deluser", "userid", owner.userid, "teamid", teamid, "member", me.userid);
		send(f.kv_bar, "我来补充");
		until("the refusal", () -> FragmentChat.messageAdapter.getItem(0).getFinish() == -1);
		assertEquals("你不是该群成员", ShadowToast.getTextOfLatestToast());
		Seed.join(teamid, owner, me);
		View resend = row(0).findViewById(R.id.progressBar1_nothing);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		until("the resent reply", () -> sent() == 1);
		assertEquals("我来补充", replies(bbsid).getJSONObject(0).getString("text"));
	}

	/** "+" → PC file shows the code the PC page takes; the file sent with it lands in the topic and reaches the open chat by push. */
	@Test
	public void fileFromPc() throws Exception {
		member();
		String bbsid = post(owner, "会诊", "请大家看看");
		pushOn();
		GroupChatActivity chat = openTopic(topicList(), 0);
		apps(chat, 2);
		until("the code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.frragment_dialog_title)).getText().toString();
		String no = text.substring(text.indexOf('【') + 1, text.indexOf('】'));
		Seed.put("http://b.oss.sampleapp.example/pc/report.pdf", new byte[]{1, 2, 3, 4});
		Seed.ok(Seed.post("v1.0/file/upload", "no", no, "key", "pc/report.pdf", "filename", "report.pdf", "size", 4));
		JSONObject file = replies(bbsid).getJSONObject(0);
		assertEquals(4, file.getInt("typeid"));
		assertEquals("report.pdf", file.getString("filename"));
		assertEquals(me.userid, file.getString("userid"));
		until("the file pushed into the open topic", () -> FragmentChat.messageAdapter.getCount() == 1);
		assertEquals("report.pdf", FragmentChat.messageAdapter.getItem(0).getFilename());
	}

	/** The star favourites the topic, a second tap takes it back; a plain member gets no menu on another's topic. */
	@Test
	public void favourite() throws Exception {
		member();
		String bbsid = post(owner, "会诊", "请大家看看");
		GroupChatActivity chat = openTopic(topicList(), 0);
		assertEquals(View.GONE, chat.findViewById(R.id.imgBtn_reght_menu).getVisibility());
		chat.findViewById(R.id.imgBtn_shoucang).performClick();
		until("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, favor(bbsid));
		chat.findViewById(R.id.imgBtn_shoucang).performClick();
		until("the unfavourite", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, favor(bbsid));
	}

	/** My favourite topics are listed; one opens as a favourite, and unfavouriting it there drops it from the list. */
	@Test
	public void myFavourites() throws Exception {
		member();
		for (String t : new String[]{"第一个", "第二个"}) {
			Seed.ok(Seed.post("v1.0/bbs/favor", "userid", me.userid, "bbsid", post(owner, t, "正文"), "status", "accept"));
		}
		WorkGroupMainActivity main = start(WorkGroupMainActivity.class, new Intent().putExtra("backInteger", 2));
		ListView list = main.findViewById(R.id.regionList);
		until("my favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView count = main.findViewById(R.id.patient_report_num);
		assertTrue(count.getText().toString().endsWith("2个"));
		assertEquals("第二个", ((BBSEntity) list.getAdapter().getItem(0)).getTitle());
		list.performItemClick(null, 0, 0);
		Intent chat = nextStarted();
		assertEquals(1, chat.getIntExtra("isfavour", -1));
		assertEquals(0, chat.getIntExtra("isadmin", -1));
		shadowOf(main).receiveResult(chat, 202, null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(count.getText().toString().endsWith("1个"));
	}

	/** The owner pins and marks a member's topic elite, a short reason is refused, then the topic is deleted and the chat closes. */
	@Test
	public void manageTopic() throws Exception {
		member();
		String bbsid = post(me, "会诊", "请大家看看");
		signIn(owner);
		GroupChatActivity chat = openTopic(topicList(), 0);
		chat.findViewById(R.id.imgBtn_reght_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_htgl).performClick();
		Intent manage = nextStarted();
		DiscussMangerActivity m = start(DiscussMangerActivity.class, manage);
		m.findViewById(R.id.work_groups_top_togg).performClick();
		until("the pin", () -> m.getString(R.string.work_team_set_top_sucess).equals(ShadowToast.getTextOfLatestToast()));
		m.findViewById(R.id.work_groups_elite_togg).performClick();
		until("the elite mark", () -> m.getString(R.string.work_team_set_elite_sucess).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = bbsRow(bbsid);
		assertEquals(1, row.getInt("istop"));
		assertEquals(1, row.getInt("iselite"));
		m.findViewById(R.id.btn_delete_topic).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.patient_add_group_edit)).setText("重复");
		ask.findViewById(R.id.confirm_btn).performClick();
		assertEquals(m.getString(R.string.work_groups_topic_delete_hint), ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.patient_add_group_edit)).setText("与本群主题无关");
		ask.findViewById(R.id.confirm_btn).performClick();
		until("the deletion", m::isFinishing);
		assertEquals(103, shadowOf(m).getResultCode());
		assertEquals(999073, Seed.post("v1.0/bbs/read", "userid", me.userid, "bbsid", bbsid).getInt("errcode"));
		shadowOf(chat).receiveResult(manage, 103, null);
		assertTrue(chat.isFinishing());
		assertEquals(201, shadowOf(chat).getResultCode());
	}

	/** Elite tapped before the pin's answer is back: both are set, and leaving hands both back. */
	@Test
	public void pinAndEliteAtOnce() throws Exception {
		member();
		BBSEntity bbs = new BBSEntity();
		bbs.setBbsid(post(me, "会诊", "请大家看看"));
		bbs.setIstop(0);
		bbs.setIselite(0);
		signIn(owner);
		DiscussMangerActivity m = start(DiscussMangerActivity.class, new Intent().putExtra("entity", bbs));
		m.findViewById(R.id.work_groups_top_togg).performClick();
		m.findViewById(R.id.work_groups_elite_togg).performClick();
		until("both answers", () -> ShadowToast.showedToast(m.getString(R.string.work_team_set_top_sucess))
				&& ShadowToast.showedToast(m.getString(R.string.work_team_set_elite_sucess)));
		m.findViewById(R.id.head_back).performClick();
		BBSEntity back = (BBSEntity) shadowOf(m).getResultIntent().getSerializableExtra("entity");
		assertEquals(1, (int) back.getIstop());
		assertEquals(1, (int) back.getIselite());
	}

	@After
	public void stopPush() {
		PushManager.getInstance().stopService(app);
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	/** A group of 王主任 with 李医生 in it; 李医生 signed in, the message service running. */
	private void member() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		owner = Seed.certified("王主任");
		me = Seed.certified("李医生");
		teamid = Seed.team(owner, "心内科");
		Seed.join(teamid, owner, me);
		signIn(me);
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
	}

	/** YangService as MainActivity starts it; its 10 s timer reports this phone's push client id. */
	private void pushOn() {
		PushManager.getInstance().stopService(app);
		Robolectric.buildService(YangService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10200));
	}

	/** A topic the doctor posts with text paragraphs, as that doctor's app would; its id. */
	private String post(Seed.Doctor by, String title, String... texts) throws Exception {
		JSONArray pics = new JSONArray();
		for (int i = 0; i < texts.length; i++) pics.put(new JSONObject().put("image", texts[i]).put("sort", i).put("typeid", 0));
		return Seed.ok(Seed.post("v1.0/bbs/add", "userid", by.userid, "teamid", teamid, "title", title, "picList", pics)).getString("bbsid");
	}

	private void reply(Seed.Doctor by, String bbsid, String text) throws Exception {
		Seed.ok(Seed.post("v1.3/reply", "userid", by.userid, "teamid", teamid, "bbsid", bbsid, "typeid", 0, "text", text));
	}

	private static JSONObject topic(String bbsid) throws Exception {
		return new JSONObject(Seed.get("v1.3/topic", "bbsid", bbsid)).getJSONObject("results");
	}

	/** Replies, newest first. */
	private static JSONArray replies(String bbsid) throws Exception {
		return new JSONObject(Seed.get("v1.3/replylist", "bbsid", bbsid, "lastreply", 0)).getJSONArray("results");
	}

	private JSONObject bbsRow(String bbsid) throws Exception {
		JSONArray rows = new JSONObject(Seed.get("v1.2/bbs", "teamid", teamid, "userid", me.userid, "lastbbs", 0)).getJSONArray("results");
		for (int i = 0; i < rows.length(); i++) if (bbsid.equals(rows.getJSONObject(i).getString("bbsid"))) return rows.getJSONObject(i);
		throw new AssertionError("no topic " + bbsid);
	}

	private int favor(String bbsid) throws Exception {
		return new JSONObject(Seed.get("v1.0/verify/favor", "userid", me.userid, "bbsid", bbsid)).getInt("favor");
	}

	private static int oss(String url) throws Exception {
		return Seed.send("GET", url, null, null).length();
	}

	/** The doctor's phone: its push client id registered as the app's YangService does. */
	private static String phone(Seed.Doctor d) throws Exception {
		Seed.ok(Seed.post("v1.2/device", "userid", d.userid, "clientid", "phone" + d.userid));
		return "phone" + d.userid;
	}

	/** What waits for the phone at the push service. */
	private static JSONArray pushes(String clientid) throws Exception {
		return new JSONArray(Seed.send("GET", "http://push.sampleapp.example/push/poll?clientid=" + clientid, null, null));
	}

	/** A sticker set in the keyboard's emoticon store. */
	private void stickers() {
		EmoticonSetBean set = new EmoticonSetBean("sticker", 2, 4);
		ArrayList<EmoticonBean> list = new ArrayList<>();
		list.add(new EmoticonBean(2L, "file:///android_asset/none.gif", "[贴图]", "sticker_1", null));
		set.setEmoticonList(list);
		DBHelper db = new DBHelper(app);
		db.insertEmoticonSet(set);
		db.cleanup();
	}

	private GroupTopicActivity topicList() {
		GroupTopicActivity list = start(GroupTopicActivity.class, new Intent().putExtra("teaid", teamid).putExtra("isSeek", 0));
		until("the topic list", () -> list.isadmin != null);
		return list;
	}

	/** Taps the topic's row in the list and opens the chat it starts, loaded. */
	private GroupChatActivity openTopic(GroupTopicActivity list, int index) {
		ListView topics = list.findViewById(R.id.topic_list);
		topics.performItemClick(null, topics.getHeaderViewsCount() + index, index);
		GroupChatActivity chat = start(GroupChatActivity.class, nextStarted());
		until("the replies", () -> chat(chat).kv_bar.lin_keboard_border.getVisibility() == View.VISIBLE
				&& chat.findViewById(R.id.imgBtn_shoucang).isClickable());
		shadowOf(chat).setCurrentFocus(chat.getWindow().getDecorView().findFocus());
		return chat;
	}

	private static FragmentChat chat(GroupChatActivity chat) {
		return (FragmentChat) chat.getSupportFragmentManager().findFragmentById(R.id.fram_chat_main);
	}

	/** My rows the server took. */
	private static int sent() {
		int n = 0;
		for (ChatInfo c : new ArrayList<>(FragmentChat.messageAdapter.mMsgList)) if (c.getFinish() != null && c.getFinish() == 1 && c.getRepid() != null) n++;
		return n;
	}

	/** The chat row's view on screen. */
	private static View row(int index) {
		ListView lv = FragmentChat.mMsgListView;
		lv.setSelection(lv.getHeaderViewsCount() + index);
		settle();
		return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
	}

	/** Long-presses the text bubble of the chat row. */
	private static void bubble(int index) {
		row(index).findViewById(R.id.textView2).performLongClick();
	}

	/** Types the text in the keyboard bar and taps its send button. */
	private static void send(XhsEmoticonsKeyBoardBar bar, String text) {
		bar.et_chat.setText(text);
		ViewGroup edit = bar.lin_keboard_border;
		for (int i = 0; i < edit.getChildCount(); i++) {
			if (edit.getChildAt(i) instanceof Button && "发送".contentEquals(((Button) edit.getChildAt(i)).getText())) edit.getChildAt(i).performClick();
		}
		settle();
	}

	/** Opens the sticker page and taps the first sticker. */
	private static void tapSticker(XhsEmoticonsKeyBoardBar bar) {
		bar.show(bar.getEmoticonsPageView().getAdapter().getCount() - 1);
		settle();
		GridView page = (GridView) bar.getEmoticonsPageView().getChildAt(bar.getEmoticonsPageView().getChildCount() - 1);
		page.performItemClick(null, 0, 0);
		settle();
	}

	/** Taps an item of the "+" panel. */
	private static void apps(Activity a, int item) {
		AdapterView<?> grid = a.findViewById(R.id.gv_apps);
		grid.performItemClick(null, item, item);
		settle();
	}

	/** Taps an item of the action sheet on screen. */
	private static void sheet(int item) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
		settle();
	}

	/** The intent the activity started last for a result (a camera, a picker); older starts are dropped. */
	private Intent forResult(Activity a) {
		Intent last = shadowOf(a).getNextStartedActivityForResult().intent;
		while (shadowOf(a).getNextStartedActivityForResult() != null || shadowOf(app).getNextStartedActivity() != null) ;
		return last;
	}

	/** Answers the camera intent with a photo written where it asked. */
	private void takePhoto(Activity a) throws Exception {
		Intent camera = forResult(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
	}

	/** A photo in the gallery. */
	private String image() throws Exception {
		File f = new File(app.getExternalFilesDir(null), "IMG_" + System.nanoTime() + ".png");
		png(f);
		return f.getPath();
	}

	private static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The new-topic screen for the group, opened by a member. */
	private CreateTopicActivity newTopic() {
		return start(CreateTopicActivity.class, new Intent().putExtra("teamid", teamid).putExtra("isnew", 0).putExtra("isadmin", 0));
	}

	/** A short recorded video, with the frame and length the media retriever reads. */
	private String video() throws Exception {
		File f = new File(app.getExternalFilesDir(null), "VID_" + System.nanoTime() + ".mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[4096]);
		}
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		return f.getPath();
	}

	/** Holds the talk button for two seconds. */
	private static void talk(View button) throws Exception {
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Robolectric's recorder writes nothing: the clip gets its sound here
		try (FileOutputStream out = new FileOutputStream(new File(button.getContext().getFilesDir(), "voice").listFiles()[0])) {
			out.write("#!AMR\n".getBytes());
			out.write(new byte[320]);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
	}

	/** Lets the main looper run what is due in the next moments (layout, short delays). */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** waitFor that also lets delayed work on the main looper come due. */
	private static void until(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			settle();
			return done.getAsBoolean();
		});
	}
}
