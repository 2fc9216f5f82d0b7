package com.galnolia;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galnolia.activity.Multimedia.AviGridActivity;
import com.galnolia.activity.Multimedia.BigvideoActvivty;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.Multimedia.ImagePagerActivity;
import com.galnolia.activity.Multimedia.MediaRecorderActivity;
import com.galnolia.activity.Multimedia.OpenFileActivity;
import com.galnolia.activity.Multimedia.TextBigActivty;
import com.galnolia.activity.Multimedia.VideoActivity;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.news.NewActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.data.UserThisSet;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.MessageEntity;
import com.galnolia.service.MessageService;
import com.galnolia.service.MyDBServlet;
import com.galnolia.service.YangService;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.igexin.sdk.PushManager;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.Utils;
import com.keyboard.voice.MediaManager;
import com.tandong.sa.eventbus.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with a friend. */
public class ChatTest extends AppTest {
	private Seed.Doctor me, pal;
	private FriendChatActivity chat;
	private ActivityController<FriendChatActivity> screen;

	/** Two doctors who are friends. */
	private void friends() throws Exception {
		me = Seed.certified("王医生");
		pal = Seed.certified("李医生");
		Seed.befriend(me, pal);
	}

	/** I sign in, the app's MessageService runs (when I send), and I open the chat from pal's card. */
	private void openChat(boolean sender) throws Exception {
		if (me == null) friends();
		signIn(me);
		if (sender) Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		DoctorInfoActivity card = start(DoctorInfoActivity.class, new Intent().putExtra("userid", pal.userid));
		View send = card.findViewById(R.id.pal_send_msg);
		waitFor("the card", () -> send.getVisibility() == View.VISIBLE);
		send.performClick();
		nextStarted();
		screen = Robolectric.buildActivity(FriendChatActivity.class, shadowOf(card).getNextStartedActivityForResult().intent).setup();
		chat = screen.get();
		waitFor("the history", () -> chat.findViewById(R.id.lin_keboard_border).getVisibility() == View.VISIBLE);
	}

	/** Fills the emoticon database as MainActivity has it done at start. */
	private void seedEmoticons() {
		EmoticonsUtils.initEmoticonsDB(app);
		waitFor("the emoticons", () -> Utils.isInitEmojiDb(app));
	}

	private ChatInfo row(int i) {
		return FriendChatActivity.adapter.getItem(i);
	}

	private int rows() {
		return FriendChatActivity.adapter.getCount();
	}

	private ChatInfo last() {
		return row(rows() - 1);
	}

	/** The row as the list shows it. */
	private View rowView(int i) {
		return FriendChatActivity.adapter.getView(i, null, FriendChatActivity.mMsgListView);
	}

	private void waitSent() {
		waitFor("the message sent", () -> last().getFinish() != null && last().getFinish() == 1);
	}

	private void palSays(String text) throws Exception {
		Seed.post("v1.0/friend/send", "userid", pal.userid, "touser", me.userid, "typeid", 0, "text", text);
	}

	/** Pal's newest message with me, as pal's app reads it. */
	private JSONObject palSees() throws Exception {
		return Seed.getArray("v1.0/friend/talk", "userid", pal.userid, "friend", me.userid, "lasttalk", 0).getJSONObject(0);
	}

	private XhsEmoticonsKeyBoardBar bar() {
		return (XhsEmoticonsKeyBoardBar) chat.findViewById(R.id.kv_bar);
	}

	private void clickBar(String label) {
		for (View v : bar().findViewById(R.id.lin_keboard_border).getTouchables()) {
			if (v instanceof Button && label.contentEquals(((Button) v).getText())) v.performClick();
		}
	}

	private void type(String text) {
		EditText edit = (EditText) chat.findViewById(R.id.et_chat);
		edit.setText(text);
		edit.setSelection(text.length());
	}

	/** Opens the emoticon set from the keyboard's tool bar and taps the emoticon with this name. */
	private void tapEmoticon(int set, String name) {
		clickBar("表情");
		ViewGroup tools = (ViewGroup) bar().getEmoticonsToolBarView().getChildAt(0);
		tools.getChildAt(set).performClick();
		ViewGroup pages = bar().getEmoticonsPageView();
		// the paused looper draws no frames: lay the pager out so it makes its pages
		pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 480, 400);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) pages.getChildAt(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				EmoticonBean bean = (EmoticonBean) grid.getAdapter().getItem(i);
				if (bean != null && name.equals(bean.getFaceName())) {
					grid.performItemClick(null, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no emoticon " + name);
	}

	/** Taps an item of the "+" panel (0 picture, 1 video, 2 PC upload), then the item of the sheet it opens. */
	private void tapApp(int app, int sheetItem) {
		clickBar("+");
		GridView apps = (GridView) chat.findViewById(R.id.gv_apps);
		apps.performItemClick(null, app, app);
		if (sheetItem < 0) return;
		Dialog sheet = ShadowDialog.getLatestDialog();
		((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(sheetItem).performClick();
	}

	/** The size of the object OSS keeps under this key. */
	private static long ossSize(String key) throws Exception {
		return new URL("http://b.oss.sampleapp.example/" + key).openConnection().getContentLengthLong();
	}

	private static File jpeg(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The device's media store, as a provider of the rows the test gives it. */
	public static class Media extends ContentProvider {
		static MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void mediaStore(String[] columns, Object[]... rows) {
		Media.rows = new MatrixCursor(columns);
		for (Object[] r : rows) Media.rows.addRow(r);
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	/** My push client id reaches the server (as YangService reports the device) and YangService starts the push stand-in. */
	private void listen() throws Exception {
		Seed.post("v1.2/device", "userid", me.userid, "clientid", PushManager.getInstance().getClientid(app));
		Robolectric.buildService(YangService.class).create().startCommand(0, 1);
	}

	/** The push stand-in's poll and the voice player are process-wide: stop them after each test. */
	@After
	public void stopPushAndVoice() {
		PushManager.getInstance().stopService(app);
		MediaManager.release();
	}

	/** Receives what YangService posts once it has handled a pushed message. */
	public static class Handled {
		int count;

		public void onEventMainThread(MessageEntity e) {
			count++;
		}
	}

	/** Long-presses a row's bubble and taps an item of its menu (R.id.chat_copy_menu or chat_delete_menu). */
	private void menu(View bubble, int item) {
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(bubble.performLongClick());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static CharSequence dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.frragment_dialog_title)).getText();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/** Pal sends me a message with this file on OSS; returns its talkid. */
	private String palSends(int typeid, String key, byte[] data, Object... more) throws Exception {
		Seed.put("http://b.oss.sampleapp.example/" + key, data);
		Object[] pairs = {"userid", pal.userid, "touser", me.userid, "typeid", typeid, "text", key};
		Object[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
		System.arraycopy(more, 0, all, pairs.length, more.length);
		return Seed.post("v1.0/friend/send", all).getString("talkid");
	}

	/** The last 20 messages, older ones by pulling at the top, and my unsent row kept at the end. */
	@Test
	public void openChatHistoryAndOlderPages() throws Exception {
		openChat(false);
		for (int i = 1; i <= 25; i++) palSays("第" + i + "条");
		type("未发出");
		clickBar("发送");
		chat.finish();
		chat = start(FriendChatActivity.class, chat.getIntent());
		waitFor("the history", () -> rows() == 21);
		assertEquals("第6条", row(0).getText());
		assertEquals("第25条", row(19).getText());
		assertEquals(Integer.valueOf(0), row(20).getFinish());
		FriendChatActivity.mMsgListView.performRefresh();
		waitFor("older messages", () -> rows() == 26);
		assertEquals("第1条", row(0).getText());
	}

	/** A message of a kind this version doesn't know is an empty row, not a missing one. */
	@Test
	public void unknownKindOfMessage() throws Exception {
		friends();
		Seed.post("v1.0/friend/send", "userid", pal.userid, "touser", me.userid, "typeid", 9, "text", "新功能");
		openChat(false);
		assertNotNull(rowView(0));
	}

	/** Text with an emoticon from the keyboard is saved, sent by MessageService and marked sent; pal has it as sent. */
	@Test
	public void sendTextAndEmoticon() throws Exception {
		seedEmoticons();
		openChat(true);
		type("你好 50%");
		tapEmoticon(0, "[微笑]");
		clickBar("发送");
		assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());
		waitSent();
		assertEquals("你好 50%25[微笑]", last().getText());
		assertEquals(last().getTalid(), palSees().getString("talid"));
		assertEquals(last().getText(), palSees().getString("text"));
		assertEquals(0, palSees().getInt("typeid"));
	}

	/** A sticker from the keyboard's sticker page is sent by its name and shows as its GIF. */
	@Test
	public void sendGifSticker() throws Exception {
		seedEmoticons();
		openChat(true);
		tapEmoticon(1, "加油");
		waitSent();
		assertEquals(5, palSees().getInt("typeid"));
		assertEquals("加油", palSees().getString("text"));
		assertEquals("", ((TextView) rowView(rows() - 1).findViewById(R.id.text_gif)).getText().toString());
	}

	/** A photo from the camera and one from the gallery are compressed, uploaded to OSS and sent; they show. */
	@Test
	public void sendImageFromCameraAndGallery() throws Exception {
		openChat(true);
		// Robolectric's device has no storage mounted; the camera's answer is a photo at the place asked
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		tapApp(0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitSent();
		ChatInfo sent = last();
		assertEquals(1, palSees().getInt("typeid"));
		assertEquals(sent.getText(), palSees().getString("text"));
		assertNotEquals(photo.getPath(), sent.getFilePath());
		assertEquals(new File(sent.getFilePath()).length(), ossSize(sent.getText()));
		assertEquals(View.VISIBLE, rowView(rows() - 1).findViewById(R.id.iv_chart_item_photo).getVisibility());

		File picked = jpeg(new File(app.getFilesDir(), "DCIM/a.jpg"), 300, 200);
		mediaStore(new String[]{MediaStore.Images.Media.DATA}, new Object[]{picked.getPath()});
		tapApp(0, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		GridImageActivity grid = start(GridImageActivity.class, gallery.intent);
		waitFor("the pictures", () -> ((AdapterView<?>) grid.findViewById(R.id.avi_gride)).getAdapter() != null);
		AdapterView<?> pictures = (AdapterView<?>) grid.findViewById(R.id.avi_gride);
		pictures.performItemClick(null, 0, 0);
		shadowOf(chat).receiveResult(gallery.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		waitFor("the second picture sent", () -> rows() == 2 && last().getFinish() == 1);
		assertEquals(last().getText(), palSees().getString("text"));
	}

	/** Holding the talk button records a voice message, which is uploaded and sent with its length; it plays. */
	@Test
	public void sendVoiceByHolding() throws Exception {
		openChat(true);
		clickBar("语音");
		long t = SystemClock.uptimeMillis();
		bar().djBtn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Robolectric's MediaRecorder writes nothing: the recording gets its header here
		File[] recording = new File(app.getFilesDir(), "voice").listFiles();
		try (FileOutputStream out = new FileOutputStream(recording[0])) {
			out.write("#!AMR\n".getBytes());
		}
		bar().djBtn.dispatchTouchEvent(MotionEvent.obtain(t, t + 3200, MotionEvent.ACTION_UP, 10, 10, 0));
		waitSent();
		assertEquals(3, palSees().getInt("typeid"));
		assertEquals(3, palSees().getInt("time"));
		assertEquals(last().getText(), palSees().getString("text"));
		// Robolectric's player plays what it is told about
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(last().getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		rowView(rows() - 1).findViewById(R.id.relativeLayout1).performClick();
		assertTrue(MediaManager.isPlaying());
		assertEquals(last().getFilePath(), MediaManager.filePath);
	}

	/** A video chosen from the phone goes up with its cover, is sent with size and time, progress shown. */
	@Test
	public void sendChosenVideoWithCover() throws Exception {
		openChat(true);
		sendChosenVideo(new File(app.getFilesDir(), "DCIM/v.mp4"), 40 * 1024);
		JSONObject seen = palSees();
		assertEquals(2, seen.getInt("typeid"));
		assertEquals(7, seen.getInt("time"));
		assertEquals(40, seen.getInt("size"));
		assertEquals(40 * 1024, ossSize(last().getText()));
		assertTrue(seen.getString("url").endsWith(".png"));
		assertEquals(100, last().getProgressBar().getProgress());
		assertEquals(View.GONE, last().getProgressBar().getVisibility());
	}

	/** A video over 4 MB and wider than 480 px, in a folder whose name has a space, is transcoded and sent. */
	@Test
	public void sendLargeVideoFromFolderWithSpace() throws Exception {
		openChat(true);
		File video = new File(app.getFilesDir(), "DCIM/My Videos/v.mp4");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		sendChosenVideo(video, 4 * 1024 * 1024 + 1024);
		assertEquals(4 * 1024 + 1, palSees().getInt("size"));
	}

	/** Picks this video (of this many bytes) from the phone and waits for the chat to send it. */
	private void sendChosenVideo(File video, int bytes) throws Exception {
		video.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[bytes]);
		}
		// its first frame, for the cover (Robolectric decodes no video)
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		mediaStore(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
				new Object[]{video.getPath(), video.length(), 7000});
		tapApp(1, 1);
		ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
		AviGridActivity grid = start(AviGridActivity.class, choose.intent);
		waitFor("the videos", () -> ((AdapterView<?>) grid.findViewById(R.id.avi_gride)).getAdapter() != null);
		((AdapterView<?>) grid.findViewById(R.id.avi_gride)).performItemClick(null, 0, 0);
		shadowOf(chat).receiveResult(choose.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		rowView(rows() - 1); // the list shows the new row (and binds its progress bar) before the upload
		waitSent();
	}

	/** MediaRecorderActivity records over the camera and gives the file back; the chat sends it with its length. */
	@Test
	public void recordVideo() throws Exception {
		openChat(true);
		tapApp(1, 0);
		ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
		MediaRecorderActivity recorder = start(MediaRecorderActivity.class, record.intent);
		recorder.findViewById(R.id.record_btn).performClick();
		recorder.findViewById(R.id.record_btn).performClick();
		assertEquals(200, shadowOf(recorder).getResultCode());
		String output = shadowOf(recorder).getResultIntent().getStringExtra("output");
		// what the camera recorded, which Robolectric's MediaRecorder doesn't write
		try (FileOutputStream out = new FileOutputStream(output)) {
			out.write(new byte[2048]);
		}
		ShadowMediaMetadataRetriever.addMetadata(output, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5400");
		ShadowMediaMetadataRetriever.addFrame(output, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(chat).receiveResult(record.intent, 200, shadowOf(recorder).getResultIntent());
		rowView(rows() - 1); // the list shows the new row (and binds its progress bar) before the upload
		waitSent();
		assertEquals(Integer.valueOf(5), last().getTime());
		assertEquals(5, palSees().getInt("time"));
	}

	/** A pushed message shows in the open chat; with the chat closed it is notified (unless push is off), and the tap opens the friend messages. */
	@Test
	public void receiveByPush() throws Exception {
		openChat(false);
		listen();
		palSays("在吗");
		waitFor("the message in the chat", () -> rows() == 1);
		assertEquals("在吗", last().getText());
		assertTrue(last().getComMeg());
		screen.pause().stop().destroy();
		Handled handled = new Handled();
		EventBus.getDefault().register(handled);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		palSays("明天见");
		waitFor("the notification", () -> shadowOf(nm).getNotification(4) != null);
		Notification n = shadowOf(nm).getNotification(4);
		assertEquals("明天见", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		n.contentIntent.send();
		Intent tapped = nextStarted();
		assertEquals(NewActivity.class.getName(), tapped.getComponent().getClassName());
		AdapterView<?> news = (AdapterView<?>) start(NewActivity.class, tapped).findViewById(R.id.regionList);
		waitFor("the friend messages", () -> news.getAdapter() != null && news.getAdapter().getCount() == 1);
		news.performItemClick(null, 0, 0);
		assertEquals(pal.userid, nextStarted().getStringExtra("friendid"));

		nm.cancelAll();
		UserThisSet.setPush(app, me.userid, true);
		palSays("免打扰");
		waitFor("the push handled", () -> handled.count == 2);
		assertEquals(0, shadowOf(nm).size());
	}

	/** My recall turns my row into the withdrawn notice; pal's recall arriving by push replaces pal's row. */
	@Test
	public void recall() throws Exception {
		openChat(true);
		listen();
		type("发错了");
		clickBar("发送");
		waitSent();
		menu(rowView(rows() - 1).findViewById(R.id.textView2), R.id.chat_delete_menu);
		confirm();
		waitFor("my message recalled", () -> last().getTypeid() == -1);
		assertEquals(chat.getString(R.string.chat_message_withdraw_text), last().getText());
		assertEquals(1, rows());
		assertEquals(-1, palSees().getInt("typeid"));

		palSays("我也发错了");
		waitFor("pal's message", () -> rows() == 2);
		String palTalk = last().getTalid();
		Seed.post("v1.3/recall", "userid", pal.userid, "talkid", palTalk, "friend", me.userid, "typeid", 1);
		waitFor("pal's recall", () -> last().getTypeid() == -1 && rows() == 2);
		assertEquals("李医生撤回了一条消息", last().getText());
		assertEquals(-1, row(0).getTypeid().intValue());
	}

	/** A send to an unreachable server is marked failed with a resend button; resending after confirming sends it. */
	@Test
	public void resendFailed() throws Exception {
		openChat(true);
		offline(() -> {
			type("重发我");
			clickBar("发送");
			waitFor("the send failed", () -> last().getFinish() == -1);
		});
		View retry = rowView(0).findViewById(R.id.progressBar1_nothing);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		confirm();
		waitSent();
		assertEquals(1, rows());
		assertEquals("重发我", palSees().getString("text"));
	}

	/** Copying pal's text gives it decoded; tapping it twice opens it enlarged. */
	@Test
	public void copyAndEnlargeText() throws Exception {
		friends();
		palSays("降到50%25了[微笑]");
		palSays("加量+5%");
		openChat(false);
		View text = rowView(0).findViewById(R.id.textView2);
		menu(text, R.id.chat_copy_menu);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("降到50%了[微笑]", clip.getText().toString());
		assertEquals("文本已复制 ", ShadowToast.getTextOfLatestToast());
		menu(rowView(1).findViewById(R.id.textView2), R.id.chat_copy_menu);
		assertEquals("加量+5%", clip.getText().toString());

		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent big = nextStarted();
		assertEquals(TextBigActivty.class.getName(), big.getComponent().getClassName());
		TextBigActivty page = start(TextBigActivty.class, big);
		assertEquals("降到50%25了[微笑]", ((TextView) page.findViewById(R.id.text_big)).getText().toString());
	}

	/** Images open in the pager at the one tapped; a video is downloaded from OSS, played, then played from the cache; a voice message plays. */
	@Test
	public void viewMedia() throws Exception {
		friends();
		palSends(1, "img/a.jpg", new byte[]{1});
		palSends(1, "img/b.jpg", new byte[]{2});
		palSends(2, "video/c", new byte[2048], "time", 3, "size", 2);
		palSends(3, "voice/d", new byte[16], "time", 2);
		openChat(false);
		rowView(1).findViewById(R.id.iv_chart_item_photo).performClick();
		Intent pager = nextStarted();
		assertEquals(java.util.Arrays.asList("img/a.jpg", "img/b.jpg"), pager.getStringArrayListExtra(ImagePagerActivity.IMAGESNAME));
		ImagePagerActivity images = start(ImagePagerActivity.class, pager);
		assertEquals("2/2", ((TextView) images.findViewById(R.id.image_indicator)).getText().toString());

		rowView(2).findViewById(R.id.iv_chart_item_photo).performClick();
		Intent remote = nextStarted();
		assertEquals(0, remote.getIntExtra("typeid", -1));
		start(VideoActivity.class, remote);
		waitFor("the video downloaded", () -> MyDBServlet.getCache(pal.userid, "video/c") != null);
		assertEquals(2048, new File(MyDBServlet.getCache(pal.userid, "video/c")).length());
		rowView(2).findViewById(R.id.iv_chart_item_photo).performClick();
		Intent cached = nextStarted();
		assertEquals(1, cached.getIntExtra("typeid", -1));
		assertEquals(MyDBServlet.getCache(pal.userid, "video/c"), cached.getStringExtra("mediaid"));

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		rowView(3).findViewById(R.id.relativeLayout1).performClick();
		waitFor("the voice played", MediaManager::isPlaying);
		assertEquals(MyDBServlet.getCache(pal.userid, "voice/d"), MediaManager.filePath);
	}

	/** An image row that showed a GIF, reused for a photo, hides the GIF. */
	@Test
	public void gifRowReusedForPhoto() throws Exception {
		friends();
		palSends(1, "img/a.gif", new byte[]{1});
		palSends(1, "img/b.jpg", new byte[]{2});
		openChat(false);
		View gif = rowView(0);
		assertEquals(View.VISIBLE, gif.findViewById(R.id.iv_chart_item_photo1).getVisibility());
		View photo = FriendChatActivity.adapter.getView(1, gif, FriendChatActivity.mMsgListView);
		assertEquals(View.GONE, photo.findViewById(R.id.iv_chart_item_photo1).getVisibility());
	}

	/** The earpiece chosen for voice messages is given back when the chat is destroyed, which also stops its chat events. */
	@Test
	public void destroyedChatGivesBackSpeakerAndEvents() throws Exception {
		openChat(false);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		chat.findViewById(R.id.image_btn_voice).performClick();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		screen.pause().stop().destroy();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(EventBus.getDefault().isRegistered(chat));
	}

	/** The player's full-screen switch still turns it after a turn to landscape and back. */
	@Test
	public void videoSwitchAfterRotation() {
		ActivityController<BigvideoActvivty> player = Robolectric.buildActivity(BigvideoActvivty.class,
				new Intent().putExtra("urlPath", "http://b.oss.sampleapp.example/pc/talk.mp4")).setup();
		switchPage(player.get());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
		turn(player, "+land");
		switchPage(player.get());
		turn(player, "+port");
		switchPage(player.get());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
	}

	private static void switchPage(Activity player) {
		for (View v : player.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && ((Button) v).getText().toString().contains("全屏")) v.performClick();
		}
	}

	/** The device turns as the requested orientation asks. */
	private static void turn(ActivityController<?> a, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		a.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
	}

	/** The PC code comes from file/sign; the file sent from the PC arrives in the chat, keeps its size, and opens once downloaded; a video opens in the player. */
	@Test
	public void fileFromPc() throws Exception {
		openChat(false);
		listen();
		tapApp(2, -1);
		waitFor("the code", () -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		Matcher code = Pattern.compile("【(\\d+)】").matcher(dialogText());
		assertTrue(code.find());
		Seed.put("http://b.oss.sampleapp.example/pc/plan.pdf", "%PDF-1.4".getBytes());
		Seed.post("v1.0/file/upload", "no", code.group(1), "key", "pc/plan.pdf", "filename", "方案.pdf", "size", 5000);
		waitFor("the file in the chat", () -> rows() == 1);
		assertEquals(4, last().getTypeid().intValue());
		rowView(0).findViewById(R.id.relativeLayout1).performClick();
		Intent open = nextStarted();
		assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());
		OpenFileActivity file = start(OpenFileActivity.class, open);
		assertEquals("4.88MB", ((TextView) file.findViewById(R.id.tv_file_size)).getText().toString());
		assertEquals(app.getString(R.string.video_down_dialog), dialogText().toString());
		confirm();
		waitFor("the download", () -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
		file.findViewById(R.id.btn_open).performClick();
		Intent view = nextStarted();
		assertEquals("application/pdf", view.getType());
		assertEquals(8, new File(view.getData().getPath()).length());

		tapApp(2, -1);
		waitFor("a new code", () -> code.reset(dialogText()).find());
		Seed.put("http://b.oss.sampleapp.example/pc/talk.mp4", new byte[64]);
		Seed.post("v1.0/file/upload", "no", code.group(1), "key", "pc/talk.mp4", "filename", "讲座.mp4", "size", 1);
		waitFor("the video in the chat", () -> rows() == 2);
		rowView(1).findViewById(R.id.relativeLayout1).performClick();
		Intent video = nextStarted();
		assertEquals(BigvideoActvivty.class.getName(), video.getComponent().getClassName());
		assertEquals("http://b.oss.sampleapp.example/pc/talk.mp4", video.getStringExtra("urlPath"));
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet, on Wi-Fi, plays it at once
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BigvideoActvivty player = start(BigvideoActvivty.class, video);
		VideoView screen = (VideoView) ((ViewGroup) player.findViewById(R.id.video_player_item_1)).getChildAt(0);
		assertEquals("http://b.oss.sampleapp.example/pc/talk.mp4", shadowOf(screen).getVideoPath());
	}

	/** With no videos the picker says so; a video over the limit is refused; .3gp files are left out. */
	@Test
	public void pickVideoChecks() throws Exception {
		mediaStore(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
		AviGridActivity none = start(AviGridActivity.class, new Intent());
		waitFor("the search", () -> app.getString(R.string.avi_seaching_null).equals(((TextView) none.findViewById(R.id.list_empty_toast)).getText().toString()));

		File big = new File(app.getFilesDir(), "big.mp4"), old = new File(app.getFilesDir(), "old.3gp");
		assertTrue(big.createNewFile() && old.createNewFile());
		mediaStore(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
				new Object[]{old.getPath(), 1024, 1000}, new Object[]{big.getPath(), 60L * 1024 * 1024, 90000});
		AviGridActivity grid = start(AviGridActivity.class, new Intent());
		AdapterView<?> videos = (AdapterView<?>) grid.findViewById(R.id.avi_gride);
		waitFor("the videos", () -> videos.getAdapter() != null);
		assertEquals(1, videos.getAdapter().getCount());
		videos.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.avi_limit_50), ShadowToast.getTextOfLatestToast());
		assertTrue(!grid.isFinishing());
	}
}
