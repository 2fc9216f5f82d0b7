package com.galnolia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.login.LoginActivity;
import com.galnolia.activity.my.WebViewActivity;
import com.galnolia.activity.set.MySetActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.UserThisSet;
import com.galnolia.entity.MessageEntity;
import com.galnolia.fragment.set.FragmentMobileBind;
import com.galnolia.service.YangService;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.tandong.sa.eventbus.EventBus;
import com.yixia.camera.VCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, from MySetActivity. */
public class SettingsTest extends AppTest {
	private MySetActivity set;

	/** Wrong old password, mismatched confirmation and an unchanged one are refused; a good change is saved and the next login takes it. */
	@Test
	public void changePassword() throws Exception {
		Seed.Doctor d = openSettings("钱医生");
		click(R.id.my_set_update_pwd_next);
		assertEquals(s(R.string.my_y_pwd_err), password("1234567", "abcdef", "abcdef"));
		assertEquals(s(R.string.login_reg_pwd_length_err), password(Seed.PASSWORD, "a1", "a1"));
		assertEquals(s(R.string.login_password_hint2_af), password(Seed.PASSWORD, "abcdef", "abcdeg"));
		assertEquals(s(R.string.my_xy_pwd), password(Seed.PASSWORD, Seed.PASSWORD, Seed.PASSWORD));
		assertEquals(s(R.string.change_pwd_sucsseful), password(Seed.PASSWORD, "abcdef", "abcdef"));
		assertNull(page().findViewById(R.id.my_set_pwd_y));
		assertEquals(MyUtils.get32MD5("abcdef"), app.getSharedPreferences("iyi", 0).getString("pwd", null));

		assertEquals("密码错误", login(d.mobile, Seed.PASSWORD));
		assertEquals(MainActivity.class.getName(), login(d.mobile, "abcdef"));
	}

	/** The new number is checked and refused when empty, taken or my own; a checked code changes it on the server; the code countdown ends with the page. */
	@Test
	public void changeMobile() throws Exception {
		Seed.Doctor d = openSettings("孙医生"), other = Seed.registered();
		click(R.id.my_data_phone_next);
		type(R.id.reg_et_code, "1234");
		assertEquals(s(R.string.my_phone_no_null), toastOn(R.id.reg_btn_register_next));
		type(R.id.reg_et_code, "");
		type(R.id.my_data_edit_x, "139");
		assertEquals(s(R.string.my_code_no_null), toastOn(R.id.reg_btn_register_next));
		type(R.id.my_data_edit_x, "");
		assertEquals(s(R.string.my_code_phone_no_null), toastOn(R.id.reg_btn_register_next));

		assertEquals(s(R.string.my_edit_phone_yanzheng), typed(R.id.my_data_edit_x, d.mobile));
		assertEquals(s(R.string.my_edit_phone_eq), toastOn(R.id.reg_btn_code));
		assertEquals(s(R.string.my_edit_phone_yanzheng), typed(R.id.my_data_edit_x, other.mobile));
		assertEquals(s(R.string.my_edit_phone_yanzheng), toastOn(R.id.reg_btn_code));

		String mobile = Seed.mobile();
		FragmentMobileBind bind = (FragmentMobileBind) shown();
		type(R.id.my_data_edit_x, mobile);
		waitFor("the number check", () -> bind.isExist);
		assertEquals(s(R.string.my_phone_update_code), toastOn(R.id.reg_btn_code));
		type(R.id.reg_et_code, "x" + bind.responecode);
		assertEquals(s(R.string.register_code_hint), toastOn(R.id.reg_btn_register_next));
		type(R.id.reg_et_code, bind.responecode);
		assertEquals(s(R.string.my_edit_phone_ok), toastOn(R.id.reg_btn_register_next));
		assertEquals(mobile, DataManger.doctor.getMobile());
		assertEquals(mobile, text(R.id.my_data_phone));
		assertEquals(mobile, app.getSharedPreferences("iyi", 0).getString("phone", null));
		assertEquals(d.userid, Seed.post("v1.2/login", "mobile", mobile, "password", d.pwd).getString("userid"));

		// the code's countdown ends with the page, left by back as by the change above: no tick reaches a detached page
		click(R.id.my_data_phone_next);
		FragmentMobileBind back = (FragmentMobileBind) shown();
		type(R.id.my_data_edit_x, Seed.mobile());
		waitFor("the second number check", () -> back.isExist);
		assertEquals(s(R.string.my_phone_update_code), toastOn(R.id.reg_btn_code));
		click(R.id.head_back);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(mobile, text(R.id.my_data_phone));
	}

	/** An empty, malformed or unchanged email is refused; a good one is saved and shown. */
	@Test
	public void bindEmail() throws Exception {
		openSettings("李医生");
		click(R.id.my_data_eamil_next);
		assertEquals(s(R.string.my_edit_eamil), toastOn(R.id.head_right));
		type(R.id.my_data_edit_email, "li@");
		assertEquals(s(R.string.my_edit_email_err), toastOn(R.id.head_right));
		type(R.id.my_data_edit_email, "li.doc@example.com");
		assertEquals(s(R.string.email) + s(R.string.update) + s(R.string.succeed), toastOn(R.id.head_right));
		assertEquals("li.doc@example.com", text(R.id.my_data_email));
		assertEquals("li.doc@example.com", DataManger.doctor.getEmail());

		click(R.id.my_data_eamil_next);
		assertEquals("li.doc@example.com", text(R.id.my_data_edit_email));
		assertEquals(s(R.string.content_no_change), toastOn(R.id.head_right));
	}

	/** The switches are kept for this user only; YangService notifies only with push on, with the sound and vibration chosen. */
	@Test
	public void pushSwitches() throws Exception {
		Seed.Doctor d = openSettings("周医生"), friend = Seed.certified("吴医生");
		click(R.id.my_set_msg_push);
		tap(R.id.my_set_push_msg);
		assertTrue(UserThisSet.getPush(app, d.userid));
		tap(R.id.my_set_push_sound);
		assertTrue("sound stays off while push is off", UserThisSet.getPushAudioSet(app, d.userid));
		assertFalse(UserThisSet.getPush(app, friend.userid));

		Robolectric.buildService(YangService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		friendRequestPushed(friend, d);
		assertEquals(0, shadowOf(nm).size());

		tap(R.id.my_set_push_msg);
		tap(R.id.my_set_push_sound);
		assertFalse(UserThisSet.getPush(app, d.userid));
		assertTrue(UserThisSet.getPushAudioSet(app, d.userid));
		assertFalse(UserThisSet.getPushShockSet(app, d.userid));
		friendRequestPushed(Seed.certified("郑医生"), d);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
	}

	/** Each choice empties its cache folders and leaves the others. */
	@Test
	public void clearCache() throws Exception {
		openSettings("王医生");
		File pic = file(SdCardUtil.SABEIMAGE), thumb = file(SdCardUtil.bitmapPath), qr = file(SdCardUtil.QRTWO),
				cache = file(SdCardUtil.FILECACHE), video = file(SdCardUtil.VEDIOPATH),
				camera = file(VCamera.getVideoCachePath()), apk = file(SdCardUtil.DOWNLOADPATH), inner = file(app.getCacheDir() + "/");
		clear(1);
		assertFalse(pic.exists() || thumb.exists() || qr.exists() || cache.exists());
		assertTrue(video.exists() && camera.exists() && apk.exists() && inner.exists());
		clear(2);
		assertFalse(video.exists() || camera.exists());
		assertTrue(apk.exists() && inner.exists());
		pic = file(SdCardUtil.SABEIMAGE);
		clear(3);
		assertFalse(pic.exists() || apk.exists() || inner.exists());
	}

	/** About shows the version; about, disclaimer and help open the server's pages; the hotline calls. */
	@Test
	public void aboutPagesAndHotline() throws Exception {
		openSettings("赵医生");
		click(R.id.my_set_about_next);
		assertEquals("Android V1.0", text(R.id.version_code));
		webPage(R.id.re_about_jyq, "about.html", null, "医生版是面向医生");
		webPage(R.id.re_mianze, "disclaimer.html", "免责声明", "仅供同行参考");
		webPage(R.id.re_txt_help, "help/index.html", "使用帮助", "如何通过医师认证");

		click(R.id.txt_kefu);
		sheetItem(0).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + s(R.string.my_rengzheng_kefu_phone), call.getDataString());
	}

	/** Empty and short feedback is refused; feedback of 10 or more characters is sent and thanked. */
	@Test
	public void sendFeedback() throws Exception {
		openSettings("陈医生");
		click(R.id.my_set_feedback_next);
		assertEquals("请输入" + s(R.string.text_title_brief), toastOn(R.id.head_right));
		type(R.id.my_data_brief_edit, "不够十个字");
		assertEquals(s(R.string.my_brief_length), toastOn(R.id.head_right));
		type(R.id.my_data_brief_edit, "希望群组聊天能支持语音转文字");
		assertEquals(s(R.string.my_brief_feedback), toastOn(R.id.head_right));
		assertNull(page().findViewById(R.id.my_data_brief_edit));
	}

	// ---- helpers ---------------------------------------------------------------------------------------------

	/** A fresh certified doctor signed in, on the settings screen as the My tab opens it. */
	private Seed.Doctor openSettings(String name) throws Exception {
		Seed.Doctor d = Seed.certified(name);
		signIn(d);
		set = start(MySetActivity.class, new Intent());
		return d;
	}

	/** The page the settings screen shows: the last fragment added to its container. */
	private Fragment shown() {
		shadowOf(getMainLooper()).idle();
		return set.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
	}

	private View page() {
		return shown().getView();
	}

	private void click(int id) {
		assertTrue(page().findViewById(id).performClick());
	}

	private void type(int id, String text) {
		((EditText) page().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	private String s(int id) {
		return app.getString(id);
	}

	/** The toast that follows an action, waiting for a server reply if it takes one. */
	private static String toast(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private String toastOn(int id) {
		return toast(() -> click(id));
	}

	private String typed(int id, String text) {
		return toast(() -> type(id, text));
	}

	private String password(String old, String pwd, String again) {
		type(R.id.my_set_pwd_y, old);
		type(R.id.my_set_pwd_x, pwd);
		type(R.id.my_set_pwd_q, again);
		return toastOn(R.id.my_set_btnUpdate);
	}

	/** Logs in from LoginActivity: the screen it opens, or the toast it shows. */
	private String login(String mobile, String pwd) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.login_et_password)).setText(pwd);
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		Intent[] next = new Intent[1];
		waitFor("login", () -> ShadowToast.getTextOfLatestToast() != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0] != null ? next[0].getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
	}

	/** A user taps a switch. */
	private void tap(int id) {
		View v = page().findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Receives what YangService posts once it has handled a push. */
	public static class Handled {
		public boolean done;

		public void onEventMainThread(MessageEntity e) {
			done = true;
		}
	}

	/** from asks to: the push payload reaches YangService (as the push receiver posts it), which handles it. */
	private void friendRequestPushed(Seed.Doctor from, Seed.Doctor to) throws Exception {
		Seed.post("v1.0/friend/add", "userid", from.userid, "friend", to.userid, "msg", "你好");
		String appid = Seed.getArray("v1.0/friend/apply", "userid", to.userid).getJSONObject(0).getString("appid");
		Handled handled = new Handled();
		EventBus.getDefault().register(handled);
		EventBus.getDefault().post("{\"action\":3,\"talkid\":\"" + appid + "\",\"time\":\"" + System.currentTimeMillis() + "\"}");
		waitFor("the push handled", () -> handled.done);
		EventBus.getDefault().unregister(handled);
	}

	/** A folder with a file in it. */
	private static File file(String dir) throws Exception {
		File f = new File(dir, "f.tmp");
		f.getParentFile().mkdirs();
		assertTrue(f.createNewFile() || f.exists());
		return f;
	}

	private View sheetItem(int i) {
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(i);
	}

	/** Clears a cache from the settings sheet: 1 pictures, 2 videos, 3 all. */
	private void clear(int which) {
		click(R.id.my_set_clear_next);
		assertEquals("清除完成", toast(() -> sheetItem(which - 1).performClick()));
	}

	/** A row of About opens WebViewActivity, titled (unless title is null), on the stand-in server's page. */
	private void webPage(int row, String page, String title, String content) throws Exception {
		click(row);
		Intent intent = nextStarted();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity web = start(WebViewActivity.class, intent);
		if (title != null) {
			assertEquals(title, ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		}
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://m.mednet.example/doctor/" + page));
		assertTrue(Seed.send("GET", url, null, null).contains(content));
	}
}
