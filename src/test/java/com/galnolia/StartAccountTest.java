package com.galnolia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.activity.login.FirstLoginActivity;
import com.galnolia.activity.login.LoadActivty;
import com.galnolia.activity.login.LoginActivity;
import com.galnolia.activity.login.RegisterActivity;
import com.galnolia.activity.login.RegisterActivity2;
import com.galnolia.activity.login.WelcomeActivity;
import com.galnolia.activity.my.MyDetailsActivty;
import com.galnolia.activity.set.MySetActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.Shared;
import com.galnolia.fragment.login_reg.FragmentRegSetPwd;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.tandong.sa.eventbus.EventBus;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the account: welcome, update check, auto-login, login, registration, agreement, password reset, logout. */
public class StartAccountTest extends AppTest {

	/** The first launch of a version shows the welcome page, which goes on to LoadActivty; a later launch goes straight there. */
	@Test
	public void firstLaunchShowsWelcomeThenLoad() {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		waitFor("the welcome page", () -> welcome.findViewById(R.id.welcome_enter) != null);
		assertTrue(welcome.findViewById(R.id.welcome_enter).performClick());
		assertEquals(LoadActivty.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		WelcomeActivity again = start(WelcomeActivity.class, new Intent());
		assertEquals(LoadActivty.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** A good login stores the session and opens MainActivity for a certified doctor; a wrong password toasts the server's message. */
	@Test
	public void loginOpensMainByCertificate() throws Exception {
		Seed.Doctor d = Seed.certified("张医生");
		assertEquals(MainActivity.class.getName(), signIn(d).getComponent().getClassName());
		assertEquals(d.userid, DataManger.doctor.getUserid());
		assertEquals("张医生", DataManger.doctor.getRealname());
	}

	/** An older app is offered release 1 (optional: "later" goes on to log in); a forced one hides "later", and its download runs to the package check. */
	@Test
	public void updateOptionalOrForcedDownloads() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		start(LoadActivty.class, new Intent());
		MyAlertDialog optional = updateDialog(null);
		assertEquals("首个版本", ((TextView) optional.findViewById(R.id.frragment_dialog_title)).getText().toString());
		optional.findViewById(R.id.cancel_btn).performClick();
		assertOpens(FirstLoginActivity.class, landsOn());
		start(LoadActivty.class, new Intent()); // back on it (key down and up) goes on once
		MyAlertDialog again = updateDialog(optional);
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertOpens(LoginActivity.class, landsOn());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedActivity());

		// release 1 published again as forced: only apps older than 1 see it
		byte[] apk = "forced stand-in package".getBytes(StandardCharsets.UTF_8);
		HttpURLConnection put = (HttpURLConnection) new URL("http://b.oss.sampleapp.example/apk_update/sampleapp.doctor.v1.apk").openConnection();
		put.setRequestMethod("PUT");
		put.setRequestProperty("x-oss-meta-isforce", "1");
		put.setDoOutput(true);
		put.getOutputStream().write(apk);
		assertEquals(200, put.getResponseCode());
		start(LoadActivty.class, new Intent());
		MyAlertDialog forced = updateDialog(again);
		assertEquals(View.GONE, forced.findViewById(R.id.cancel_btn).getVisibility());
		File dir = new File(SdCardUtil.getSdPath() + "sampleapp" + SdCardUtil.DOWNLOAD);
		dir.mkdirs(); // Robolectric gives each test a new SD card; the app makes this folder once per process
		forced.findViewById(R.id.confirm_btn).performClick();
		waitFor("the package check", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("下载失败，请检查网络设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "sampleapp.doctor.apk").toPath()));

		try (Answer page = new Answer("v1.0/version", "<html><body>502 Bad Gateway</body></html>")) { // no JSON: goes on as a failed check does
			start(LoadActivty.class, new Intent());
			assertOpens(LoginActivity.class, landsOn());
		}
	}

	/** The stored phone and password log in by themselves and the session data opens MainActivity; a failed data load, a wrong password or a reply short of its fields lands on LoginActivity. */
	@Test
	public void autoLoginWithStoredCredentials() throws Exception {
		Seed.Doctor d = Seed.certified("李医生");
		Shared.savePhone(app, d.mobile);
		Shared.savePWd(app, d.pwd);
		DataManger.doctor = null;
		assertOpens(MainActivity.class, launch());
		assertEquals(d.userid, DataManger.doctor.getUserid());
		assertEquals(d.userid, iyi().getString("userid", null));
		assertEquals(1L, iyi().getLong("certificate", 0));

		Field client = OkHttpUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(OkHttpUtils.getInstance(), new OkHttpClient.Builder().addInterceptor(c -> {
			throw new IOException("no network for the data load");
		}).build());
		try {
			assertOpens(LoginActivity.class, launch());
		} finally {
			reset(OkHttpUtils.class, "instance");
		}

		Shared.savePWd(app, MyUtils.get32MD5("000000"));
		assertOpens(LoginActivity.class, launch());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		Shared.savePWd(app, d.pwd);
		try (Answer reply = new Answer("v1.2/login", "{\"errcode\":0,\"errmsg\":\"登录成功\"}")) {
			assertOpens(LoginActivity.class, launch());
		}
		client.set(OkHttpUtils.getInstance(), new OkHttpClient.Builder().addInterceptor(c -> !c.request().url().encodedPath().endsWith("doctor/info") ? c.proceed(c.request())
				: new Response.Builder().request(c.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(MediaType.parse("application/json"), "{\"errcode\":2,\"errmsg\":\"账号已停用\"}")).build()).build());
		try {
			assertOpens(LoginActivity.class, launch()); // another error code than 0 or 1 fails the load, whatever the reply before
			assertEquals(d.userid, DataManger.doctor.getUserid());
		} finally {
			reset(OkHttpUtils.class, "instance");
		}
	}

	/** A closed screen lets go of what it held: its own profile receiver (each screen has one) and its place in the app's list of pages. */
	@Test
	public void closedScreensAreReleased() throws Exception {
		ActivityController<FirstLoginActivity> one = Robolectric.buildActivity(FirstLoginActivity.class, new Intent()).setup();
		ActivityController<FirstLoginActivity> two = Robolectric.buildActivity(FirstLoginActivity.class, new Intent()).setup();
		Intent profile = new Intent(DataManger.ACTION_NAME);
		assertEquals(2, shadowOf(app).getReceiversForIntent(profile).size());
		one.pause().stop().destroy();
		two.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(profile).size());
		Field pages = IYiApplcation.class.getDeclaredField("activities");
		pages.setAccessible(true);
		assertFalse(((List<?>) pages.get(IYiApplcation.getInstance())).contains(one.get()));
	}

	/** A first run without an account offers register or log in; the offer closes on -7; a later start goes to log in. */
	@Test
	public void firstRunOffersRegisterOrLogin() {
		assertOpens(FirstLoginActivity.class, launch());
		FirstLoginActivity first = start(FirstLoginActivity.class, new Intent());
		first.findViewById(R.id.user_register).performClick();
		assertOpens(RegisterActivity2.class, nextStarted());
		EventBus.getDefault().post(-7); // as ApppriveLoadfActivty posts it when the certificate is approved
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());

		FirstLoginActivity again = start(FirstLoginActivity.class, new Intent());
		again.findViewById(R.id.user_login).performClick();
		assertOpens(LoginActivity.class, nextStarted());
		assertTrue(again.isFinishing());
		assertOpens(LoginActivity.class, launch());
	}

	/** The login checks toast their messages, a wrong password toasts the server's errmsg, and an uncertified doctor goes on to the profile. */
	@Test
	public void loginChecksAndProfileForUncertified() throws Exception {
		Seed.Doctor d = Seed.registered();
		logIn("", "");
		assertEquals(app.getString(R.string.login_username_hint), ShadowToast.getTextOfLatestToast());
		logIn("12345678901", "");
		assertEquals(app.getString(R.string.login_username_hint_err), ShadowToast.getTextOfLatestToast());
		logIn(d.mobile, "");
		assertEquals(app.getString(R.string.login_pwd_hint), ShadowToast.getTextOfLatestToast());
		logIn(d.mobile, "654321");
		waitFor("the server's message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		logIn(d.mobile, Seed.PASSWORD);
		Intent profile = nextStarted();
		assertOpens(MyDetailsActivty.class, profile);
		assertEquals(1, profile.getIntExtra("tag", 0));
		assertEquals(d.mobile, iyi().getString("phone", null));
		assertEquals(d.pwd, iyi().getString("pwd", null));
		assertEquals(-1L, iyi().getLong("certificate", 0));
	}

	/** A taken number shows the hint and keeps submit off; a free one registers and opens the profile. */
	@Test
	public void registerChecksNumberThenOpensProfile() throws Exception {
		Seed.Doctor taken = Seed.registered();
		RegisterActivity2 reg = start(RegisterActivity2.class, new Intent());
		EditText phone = (EditText) reg.findViewById(R.id.reg_et_phone), pwd = (EditText) reg.findViewById(R.id.reg_et_password);
		View submit = reg.findViewById(R.id.reg_btn_register_submit), hint = reg.findViewById(R.id.reg_et_phone_toast_hint);
		pwd.setText("12345");
		phone.setText(taken.mobile);
		waitFor("the taken-number hint", () -> hint.getVisibility() == View.VISIBLE);
		assertFalse(submit.isClickable());

		String mobile = Seed.mobile();
		phone.setText("");
		phone.setText(mobile);
		waitFor("submit to turn on", submit::isClickable);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		submit.performClick();
		assertEquals(app.getString(R.string.login_reg_pwd_length_err), ShadowToast.getTextOfLatestToast());
		pwd.setText(Seed.PASSWORD);
		submit.performClick();
		Intent profile = nextStarted();
		assertOpens(MyDetailsActivty.class, profile);
		assertEquals(1, profile.getIntExtra("tag", 0));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.reg_ok)));
		assertEquals(MyUtils.get32MD5(Seed.PASSWORD), iyi().getString("pwd", null));
		assertEquals(mobile, DataManger.doctor.getMobile());
	}

	/** A number taken between the check and the submit is refused with the server's message; its error report goes once, even when the report fails. */
	@Test
	public void refusedRegistrationReportedOnce() throws Exception {
		RegisterActivity2 reg = start(RegisterActivity2.class, new Intent());
		View submit = reg.findViewById(R.id.reg_btn_register_submit);
		String mobile = Seed.mobile();
		((EditText) reg.findViewById(R.id.reg_et_password)).setText(Seed.PASSWORD);
		((EditText) reg.findViewById(R.id.reg_et_phone)).setText(mobile);
		waitFor("submit to turn on", submit::isClickable);
		Seed.post("v1.2/reg", "mobile", mobile, "password", MyUtils.get32MD5("000000"));
		try (Answer report = new Answer("v1.0/error", "{\"errcode\":1,\"errmsg\":\"上报失败\"}")) {
			submit.performClick();
			waitFor("the report", () -> ShadowToast.showedToast("该手机号已注册") && report.count.get() > 0);
			long end = System.currentTimeMillis() + 1000;
			waitFor("a second more", () -> System.currentTimeMillis() > end);
			assertEquals(1, report.count.get());
		}
	}

	/** The agreement from registration loads its page (about, disclaimer and help: SettingsTest); another site, linked from a page or a chat, opens without the app's js interface. */
	@Test
	public void agreementPageLoads() throws Exception {
		RegisterActivity2 reg = start(RegisterActivity2.class, new Intent());
		reg.findViewById(R.id.reg_treaty_xieyi).performClick();
		ProtocolActibty agreement = start(ProtocolActibty.class, nextStarted());
		assertEquals(app.getString(R.string.reg_teany_tile), ((TextView) agreement.findViewById(R.id.head_title)).getText().toString());
		assertPage(agreement, "http://m.mednet.example/doctor/agreement.html", "用户注册协议");
		agreement.findViewById(R.id.head_back).performClick();
		assertTrue(agreement.isFinishing());

		WebView web = (WebView) agreement.findViewById(R.id.webView1);
		assertNotNull(shadowOf(web).getJavascriptInterface("js"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		assertEquals("http://www.example.com/", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("js"));
		ProtocolActibty link = start(ProtocolActibty.class, new Intent(app, ProtocolActibty.class).putExtra("backInteger", 3).putExtra("target", "http://www.example.com/"));
		assertNull(shadowOf((WebView) link.findViewById(R.id.webView1)).getJavascriptInterface("js"));
	}

	/** An unknown number is refused; a known one gets a code, and the code with a new password resets it for the next login. */
	@Test
	public void forgottenPasswordResetBySmsCode() throws Exception {
		Seed.Doctor d = Seed.registered();
		start(LoginActivity.class, new Intent()).findViewById(R.id.forget_pwd).performClick();
		RegisterActivity forget = start(RegisterActivity.class, nextStarted());
		shadowOf(Looper.getMainLooper()).idle();
		EditText phone = (EditText) forget.findViewById(R.id.reg_et_phone);
		TextView hint = (TextView) forget.findViewById(R.id.reg_et_phone_toast_hint);
		phone.setText(Seed.mobile());
		forget.findViewById(R.id.reg_btn_register_next).performClick();
		waitFor("the unknown-number hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.existrueno), hint.getText().toString());

		phone.setText(d.mobile);
		forget.findViewById(R.id.reg_btn_register_next).performClick();
		Field code = FragmentRegSetPwd.class.getDeclaredField("code");
		code.setAccessible(true);
		Fragment[] page = new Fragment[1];
		waitFor("the code sent by SMS", () -> {
			try {
				page[0] = forget.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
				return page[0] instanceof FragmentRegSetPwd && code.get(page[0]) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		View v = page[0].getView();
		EditText sms = (EditText) v.findViewById(R.id.reg_et_code);
		((EditText) v.findViewById(R.id.reg_et_password)).setText("654321");
		sms.setText("000000".equals(code.get(page[0])) ? "111111" : "000000");
		v.findViewById(R.id.reg_btn_register_submit).performClick();
		assertEquals(app.getString(R.string.register_code_hint), ShadowToast.getTextOfLatestToast());
		sms.setText((String) code.get(page[0]));
		v.findViewById(R.id.reg_btn_register_submit).performClick();
		waitFor("the reset", forget::isFinishing);
		assertEquals(app.getString(R.string.froget_pwd_ok), ShadowToast.getTextOfLatestToast());

		logIn(d.mobile, "654321");
		assertOpens(MyDetailsActivty.class, nextStarted());
	}

	/** Logging out from settings tells the server, clears the credentials and opens LoginActivity; the next start does not log in. */
	@Test
	public void logoutClearsCredentials() throws Exception {
		Seed.Doctor d = Seed.certified("王医生");
		assertOpens(MainActivity.class, signIn(d));
		app.getSharedPreferences("firstlunch", 0).edit().putBoolean("first", false).commit(); // not the first run
		MySetActivity set = start(MySetActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		set.findViewById(R.id.my_set_msg_push).performClick(); // the switches page opens the user's own preferences
		shadowOf(Looper.getMainLooper()).idle();
		set.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		set.findViewById(R.id.my_set_btn_log_for).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertOpens(LoginActivity.class, nextStarted());
		assertTrue(set.isFinishing());
		waitFor("the server's reply", () -> (app.getString(R.string.log_for) + app.getString(R.string.succeed)).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(iyi().getString("pwd", null));
		assertNull(iyi().getString("userid", null));
		assertOpens(LoginActivity.class, launch());
	}

	private SharedPreferences iyi() {
		return app.getSharedPreferences(Shared.IYI, 0);
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static void logIn(String mobile, String pwd) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.login_et_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** The next screen, moving the paused clock on so the splash's one-second minimum passes. */
	private Intent landsOn() {
		Intent[] next = new Intent[1];
		waitFor("the next screen", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Starts the app at LoadActivty and returns the screen it goes on to; the splash is then destroyed, as its finish() leads to. */
	private Intent launch() {
		ActivityController<LoadActivty> load = Robolectric.buildActivity(LoadActivty.class, new Intent()).setup();
		Intent next = landsOn();
		load.pause().stop().destroy();
		return next;
	}

	private static MyAlertDialog updateDialog(Dialog before) {
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog() != before);
		return (MyAlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertPage(Activity page, String url, String title) throws Exception {
		String loaded = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(url));
		assertTrue(Seed.send("GET", loaded, null, null).contains("<title>" + title + "</title>"));
	}
}
