/*
 * Robolectric tests for the main tabs and the profile screens, run as doctors seeded on the server
 * through Seed. Each test works the UI, then checks the toast, the started screen, the doctor
 * cached in DataManger and the server's record, which info reads back. Helpers poll for visible
 * fragments, answer the camera, gallery and crop requests the app starts, and write a JPEG for the
 * app to read. startedForResult has to take a request off both Robolectric queues before its
 * result is delivered with receiveResult.
 */
package com.galnolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.my.ApppriveLoadfActivty;
import com.galnolia.activity.my.ApproveActivity;
import com.galnolia.activity.my.MyAdeptAcitivty;
import com.galnolia.activity.my.MyDetailsActivty;
import com.galnolia.activity.my.MyTwoCodeAcivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.entity.HospitalEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.fragment.FragmentGroup;
import com.galnolia.fragment.FragmentMy;
import com.galnolia.fragment.FragmentPal;
import com.galnolia.fragment.my.FragmentIdCard;
import com.galnolia.fragment.my.FragmentMyDept;
import com.galnolia.fragment.my.FragmentMyHospital;
import com.galnolia.fragment.my.FragmentMyMain;
import com.galnolia.fragment.my.FragmentMyName;
import com.galnolia.fragment.my.FragmentRegion1;
import com.galnolia.utils.crop.CropImageActivity;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.tandong.sa.zUImageLoader.utils.MemoryCacheUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and my profile. */
public class ProfileTest extends AppTest {

	/** The tabs switch between groups, friends and me; each badge shows from its count. */
	@Test
	public void mainTabsWithBadges() throws Exception {
		// A friend request and a team application from the other doctor give the friends and
		// groups tabs something to count.
		Seed.Doctor d = Seed.certified("赵医生"), other = Seed.certified("钱医生");
		Seed.post("v1.0/friend/add", "userid", other.userid, "friend", d.userid, "msg", "你好");
		Seed.post("v1.0/team/join", "userid", other.userid, "teamid", Seed.team(d, "心内科讨论组"));
		// The activity is built through a controller so that it can be paused, stopped and
		// destroyed at the end.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, signIn(d)).setup();
		MainActivity main = c.get();
		// Waits until a view with my_name_text can be found in the activity.
		waitFor("the tabs", () -> main.findViewById(R.id.my_name_text) != null);
		assertEquals(View.VISIBLE, main.groupBadge.getVisibility());
		assertEquals(View.VISIBLE, main.palBadge.getVisibility());
		assertEquals(View.VISIBLE, main.myBadge.getVisibility());
		// The groups tab is the first one shown.
		assertTrue(tab(main, FragmentGroup.class).isVisible());
		main.findViewById(R.id.layoutBtnPal).performClick();
		waitFor("the friends tab", () -> tab(main, FragmentPal.class).isVisible() && tab(main, FragmentGroup.class).isHidden());
		try (Answer page = new Answer("friend/group", "<html><body>请先登录无线网络</body></html>")) { // a markup page for the list leaves it as it was
			List<GroupEntity> groups = DataManger.friendgroups;
			MessageEntity changed = new MessageEntity();
			changed.setAction(16);
			// Action 16 posted on the EventBus asks for the friend groups again; Answer replies to
			// that request with an HTML page and counts the requests.
			EventBus.getDefault().post(changed);
			waitFor("the page", () -> page.count.get() > 0);
			// The end time is fixed outside the lambda, so the handling gets a flat 500 ms after
			// the request is seen, and the cached list must then be the very same object.
			long end = System.currentTimeMillis() + 500;
			waitFor("its handling", () -> System.currentTimeMillis() > end);
			assertSame(groups, DataManger.friendgroups);
		}
		main.findViewById(R.id.layoutBtnMy).performClick();
		waitFor("the me tab", () -> tab(main, FragmentMy.class).isVisible() && tab(main, FragmentPal.class).isHidden());
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
		// Runs the activity through its remaining lifecycle steps in order.
		c.pause().stop().destroy();
	}

	/** The Me tab sums up a complete profile; an incomplete one shows its hint; the QR code only then. */
	@Test
	public void summaryAndQrCode() throws Exception {
		Seed.Doctor d = Seed.certified("孙医生");
		MainActivity main = start(MainActivity.class, signIn(d));
		main.findViewById(R.id.layoutBtnMy).performClick();
		// The summary fills in later, so the hospital text is waited for before the other fields
		// are read.
		waitFor("the summary", () -> text(main, R.id.my_hospital_text).equals("北京协和医院"));
		// Name and title are joined by two tabs.
		assertEquals("孙医生\t\t主任医师", text(main, R.id.my_name_text));
		assertEquals("心血管内科", text(main, R.id.my_keshi_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_data_love_lv).getVisibility());
		assertEquals("2", text(main, R.id.pal_add_news_num));
		main.findViewById(R.id.my_two_code_).performClick();
		// The QR screen joins hospital and department with one tab and must have an image drawable
		// set.
		MyTwoCodeAcivity code = start(MyTwoCodeAcivity.class, nextStarted());
		assertEquals("北京协和医院\t心血管内科", text(code, R.id.my_code_hospital));
		assertNotNull(((ImageView) code.findViewById(R.id.my_code_image)).getDrawable());

		// After hospitalid is changed to 102 on the server, a new sign-in is expected to show
		// my_data_null_hint, hide the love list and only toast toast_quanxian for the QR row.
		Seed.update(d, "hospitalid", "102");
		MainActivity again = start(MainActivity.class, signIn(d));
		waitFor("the hint", () -> text(again, R.id.my_hospital_text).equals(again.getString(R.string.my_data_null_hint)));
		assertEquals(View.GONE, again.findViewById(R.id.my_data_love_lv).getVisibility());
		again.findViewById(R.id.my_two_code_).performClick();
		assertEquals(again.getString(R.string.toast_quanxian), ShadowToast.getTextOfLatestToast());
	}

	/** My real name is edited from MyDetailsActivty; empty and unchanged text are refused, and so is any edit once certified. */
	@Test
	public void editRealName() throws Exception {
		// Seed.registered gives a doctor who is not certified, whose name can still be edited.
		Seed.Doctor d = Seed.registered();
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(d));
		a.findViewById(R.id.my_data_name_next).performClick();
		FragmentMyName name = shown(a, FragmentMyName.class);
		// Saving with the field empty toasts my_data_name_hint.
		click(name, R.id.head_right);
		assertEquals(a.getString(R.string.my_data_name_hint), ShadowToast.getTextOfLatestToast());
		edit(name, R.id.login_et_username, "周医生");
		click(name, R.id.head_right);
		// Success needs both: the header shows the new name and the name fragment has been
		// removed.
		waitFor("the new name", () -> text(a, R.id.my__head_name).equals("周医生") && !name.isAdded());
		assertEquals("周医生", DataManger.doctor.getRealname());
		assertEquals("周医生", info(d).getString("realname"));
		a.findViewById(R.id.my_data_name_next).performClick();
		// Reopening the editor and saving the same name toasts content_no_change.
		click(shown(a, FragmentMyName.class), R.id.head_right);
		assertEquals(a.getString(R.string.content_no_change), ShadowToast.getTextOfLatestToast());

		MyDetailsActivty certified = fromMe(Seed.certified("吴医生"));
		// For a certified doctor, tapping the name row toasts upload_name_alert instead.
		certified.findViewById(R.id.my_data_name_next).performClick();
		assertEquals(a.getString(R.string.upload_name_alert), ShadowToast.getTextOfLatestToast());
	}

	/** The sex sheet sets 男 or 女. */
	@Test
	public void setSex() throws Exception {
		Seed.Doctor d = Seed.registered();
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(d));
		a.findViewById(R.id.my_data_board_next).performClick();
		// The first sheet item is expected to store sex 0 on the server and the second sex 1.
		sheet(0);
		waitFor("男", () -> text(a, R.id.my_data_board).equals("男"));
		assertEquals(0, info(d).getInt("sex"));
		a.findViewById(R.id.my_data_board_next).performClick();
		sheet(1);
		waitFor("女", () -> text(a, R.id.my_data_board).equals("女"));
		assertEquals(1, info(d).getInt("sex"));
	}

	/** A hospital is picked by province, found by a search, or added by name. */
	@Test
	public void chooseHospital() throws Exception {
		Seed.Doctor d = Seed.registered();
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(d));
		// hospitals picks the first region; the hospital at position 1 maps to hospitalid 102 on
		// the server.
		ListView list = hospitals(a);
		assertEquals("北京大学第一医院", ((HospitalEntity) list.getAdapter().getItem(1)).getName());
		list.performItemClick(null, 1, 0);
		waitFor("the hospital", () -> text(a, R.id.my_data_hospital).equals("北京大学第一医院"));
		assertEquals("102", info(d).getString("hospitalid"));

		ListView found = hospitals(a);
		// Typing in the search field narrows the same list to two matches, and the first one is
		// picked.
		edit(shown(a, FragmentMyHospital.class), R.id.pal_add_seek, "协和");
		waitFor("the search", () -> found.getAdapter().getCount() == 2);
		found.performItemClick(null, 0, 0);
		waitFor("the found hospital", () -> text(a, R.id.my_data_hospital).equals("北京协和医院"));

		hospitals(a);
		FragmentMyHospital h = shown(a, FragmentMyHospital.class);
		// A name with no match is typed in; add with null keeps the dialog's text, which the
		// server stores in the free-text hospital field.
		edit(h, R.id.pal_add_seek, "北京和睦家医院");
		add(h, null);
		waitFor("the added hospital", () -> text(a, R.id.my_data_hospital).equals("北京和睦家医院"));
		assertEquals("北京和睦家医院", info(d).getString("hospital"));
	}

	/** A department needs a hospital first; then it is picked or added. */
	@Test
	public void chooseDepartment() throws Exception {
		Seed.Doctor d = Seed.registered();
		start(MyDetailsActivty.class, signIn(d)).findViewById(R.id.my_data_keshi_next).performClick();
		// With no hospital set, the department row only toasts my_dept_toast.
		assertEquals(app.getString(R.string.my_dept_toast), ShadowToast.getTextOfLatestToast());

		// After hospitalid is set to 101 and the doctor signs in again, the department list opens,
		// and position 1 maps to deptid 2.
		Seed.update(d, "hospitalid", "101");
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(d));
		a.findViewById(R.id.my_data_keshi_next).performClick();
		FragmentMyDept dept = shown(a, FragmentMyDept.class);
		((ListView) dept.getView().findViewById(R.id.list_region1)).performItemClick(null, 1, 0);
		waitFor("the department", () -> text(a, R.id.my_data_keshi).equals("呼吸内科"));
		assertEquals("2", info(d).getString("deptid"));

		a.findViewById(R.id.my_data_keshi_next).performClick();
		// A department added by name is stored in dept rather than deptid.
		add(shown(a, FragmentMyDept.class), "心脏康复科");
		waitFor("the added department", () -> text(a, R.id.my_data_keshi).equals("心脏康复科"));
		assertEquals("心脏康复科", info(d).getString("dept"));
	}

	/** A job title is picked and a teaching title added; the new one joins the list. */
	@Test
	public void chooseTitles() throws Exception {
		Seed.Doctor d = Seed.registered();
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(d));
		// The job title row opens FragmentMyDept too; position 2 maps to jobid 3.
		a.findViewById(R.id.my_data_zhicheng_next).performClick();
		((ListView) shown(a, FragmentMyDept.class).getView().findViewById(R.id.list_region1)).performItemClick(null, 2, 0);
		waitFor("the job title", () -> text(a, R.id.my_data_zhicheng).equals("主治医师"));
		assertEquals("3", info(d).getString("jobid"));

		a.findViewById(R.id.my_data_teach_next).performClick();
		// An added teaching title is appended to DataManger.teachJobs' other list, so the last
		// entry is checked.
		add(shown(a, FragmentMyDept.class), "客座教授");
		waitFor("the teaching title", () -> text(a, R.id.my_data_teachjob).equals("客座教授"));
		assertEquals("客座教授", info(d).getString("teachjob"));
		assertEquals("客座教授", DataManger.teachJobs.getOther().get(DataManger.teachJobs.getOther().size() - 1).getName());
	}

	/** "Next" after registration refuses an incomplete profile and goes on to ApproveActivity with a complete one. */
	@Test
	public void finishProfile() throws Exception {
		Seed.Doctor d = Seed.registered();
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(d));
		// For a newly registered doctor the header's right button reads next.
		assertEquals(a.getString(R.string.next), text(a, R.id.head_right));
		a.findViewById(R.id.head_right).performClick();
		assertEquals(a.getString(R.string.my_data_null_hint), ShadowToast.getTextOfLatestToast());

		// complete sets name, hospital, department and job title on the server; after a new
		// sign-in, next saves, starts ApproveActivity and finishes.
		complete(d, "郑医生");
		MyDetailsActivty b = start(MyDetailsActivty.class, signIn(d));
		b.findViewById(R.id.head_right).performClick();
		assertEquals(b.getString(R.string.save_sucessful), ShadowToast.getTextOfLatestToast());
		assertEquals(ApproveActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	/** My expertise is saved from the Me tab; empty and unchanged text are refused, and so is a save with no doctor cached. */
	@Test
	public void editExpertise() throws Exception {
		Seed.Doctor d = Seed.certified("冯医生");
		MainActivity main = start(MainActivity.class, signIn(d));
		// my_adept_brief_ only exists once the Me tab's view is in place, so it is waited for.
		waitFor("the Me tab", () -> main.findViewById(R.id.my_adept_brief_) != null);
		main.findViewById(R.id.my_adept_brief_).performClick();
		MyAdeptAcitivty a = start(MyAdeptAcitivty.class, nextStarted());
		// Saving empty text toasts verify.
		a.findViewById(R.id.head_right).performClick();
		assertEquals(a.getString(R.string.verify), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_content_adept)).setText("冠心病介入治疗");
		// The counter shows characters typed against the 2000 limit: this seven-character text
		// gives 7/2000.
		assertEquals("7/2000", text(a, R.id.tv_words_num));
		a.findViewById(R.id.head_right).performClick();
		// The activity finishing marks the save as done.
		waitFor("the save", a::isFinishing);
		assertEquals(a.getString(R.string.save_sucessful), ShadowToast.getTextOfLatestToast());
		assertEquals("冠心病介入治疗", info(d).getString("brief"));

		// Opened again, the screen starts from the saved text, so saving without a change toasts
		// content_no_change.
		MyAdeptAcitivty again = start(MyAdeptAcitivty.class, new Intent(app, MyAdeptAcitivty.class));
		again.findViewById(R.id.head_right).performClick();
		assertEquals(a.getString(R.string.content_no_change), ShadowToast.getTextOfLatestToast());

		DataManger.doctor = null; // no doctor cached, as after the process restarts
		MyAdeptAcitivty lost = start(MyAdeptAcitivty.class, new Intent(app, MyAdeptAcitivty.class));
		((EditText) lost.findViewById(R.id.et_content_adept)).setText("冠心病");
		lost.findViewById(R.id.head_right).performClick();
		// With no cached doctor the save toasts reg_date_fail.
		assertEquals(a.getString(R.string.reg_date_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The ID card row opens FragmentIdCard; a wrong number is refused, a good one saved and the screen closed. */
	@Test
	public void idCard() throws Exception {
		MyDetailsActivty a = start(MyDetailsActivty.class, signIn(Seed.registered()));
		a.findViewById(R.id.my_data_idcard_next).performClick();
		FragmentIdCard card = shown(a, FragmentIdCard.class);
		// An empty number toasts my_edit_hint_idcard.
		click(card, R.id.head_right);
		assertEquals(a.getString(R.string.my_edit_hint_idcard), ShadowToast.getTextOfLatestToast());
		// A five-digit number is refused with my_edit_idcard_err.
		edit(card, R.id.my_data_edit_emailOr_keshi, "12345");
		click(card, R.id.head_right);
		waitFor("the refusal", () -> a.getString(R.string.my_edit_idcard_err).equals(ShadowToast.getTextOfLatestToast()));
		// An 18-character number ending in X is accepted; the fragment is removed and
		// FragmentMyMain is shown again.
		edit(card, R.id.my_data_edit_emailOr_keshi, "11010519800101123X");
		click(card, R.id.head_right);
		waitFor("the main page", () -> !card.isAdded() && shown(a, FragmentMyMain.class) != null);
	}

	/** A camera photo on the Me tab, and a gallery picture in MyDetailsActivty, are cropped, uploaded and become my head image. */
	@Test
	public void headImageFromCameraOrGallery() throws Exception {
		// External storage is marked mounted before the camera flow runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Seed.Doctor d = Seed.certified("蒋医生");
		MainActivity main = start(MainActivity.class, signIn(d));
		waitFor("the Me tab", () -> main.findViewById(R.id.my_head_image) != null);
		main.findViewById(R.id.my_head_image).performClick();
		// On the head-image sheet, item 0 chooses the camera; item 1 later chooses the gallery.
		sheet(0);
		takePhoto(main);
		crop(main);
		waitFor("the upload", () -> main.getString(R.string.my_head_image_succed).equals(ShadowToast.getTextOfLatestToast()));
		// The server's headurl is a key that OSSService turns into the URL fetched here and looked
		// up in the image cache.
		String key = info(d).getString("headurl"), url = OSSService.getInstance().getImageUrl(key);
		assertEquals(key, DataManger.doctor.getHeadurl());
		assertTrue(Seed.send("GET", url, null, null).length() > 0);
		// A bitmap in the image loader's memory cache for that URL shows the new head image was
		// loaded.
		waitFor("the new head image", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());

		main.findViewById(R.id.my_data_next_).performClick();
		MyDetailsActivty a = start(MyDetailsActivty.class, nextStarted());
		a.findViewById(R.id.my_data_head_next).performClick();
		sheet(1);
		// The gallery is GridImageActivity, and its result gives the picked file's path as
		// imagepath.
		IntentForResult gallery = startedForResult(a);
		assertEquals(GridImageActivity.class.getName(), gallery.intent.getComponent().getClassName());
		String picked = picture(new File(app.getFilesDir(), "picked.jpg").getPath());
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("imagepath", picked));
		crop(a);
		waitFor("the second upload", () -> (a.getString(R.string.update) + a.getString(R.string.succeed)).equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(key, info(d).getString("headurl"));
		assertEquals(info(d).getString("headurl"), DataManger.doctor.getHeadurl());
		// The picked file must still exist after the crop and upload.
		assertTrue(new File(picked).exists());
	}

	/** The photo is required; a camera photo is uploaded, submitted as the certificate (now pending) and ApppriveLoadfActivty opens. */
	@Test
	public void submitCertificationPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Seed.Doctor d = Seed.registered();
		complete(d, "韩医生");
		signIn(d);
		ApproveActivity a = start(ApproveActivity.class, new Intent(app, ApproveActivity.class));
		a.findViewById(R.id.commit_rezheng_phone).performClick();
		// Submitting without a photo toasts my_renzheng_save_hint.
		assertEquals(a.getString(R.string.my_renzheng_save_hint), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.my_set_add_photos).performClick();
		sheet(0);
		takePhoto(a);
		a.findViewById(R.id.commit_rezheng_phone).performClick();
		assertEquals(ApppriveLoadfActivty.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(a.getString(R.string.my_data_renzhenf_toast2), ShadowToast.getTextOfLatestToast());
		// After the submission, attest 0 is the pending state.
		assertEquals(0, attest(d));
	}

	/**
	 * Waiting for certification shows the newest certified doctors; the check answers pending, then passed
	 * (MainActivity) or rejected (MyDetailsActivty); an invite code under 4 characters is refused, a team's joins it.
	 */
	@Test
	public void waitForCertification() throws Exception {
		// d's certificate photo is stored on OSS; the owner owns a team whose invite code is
		// fetched from the server.
		Seed.Doctor d = pending("褚医生", true), owner = Seed.certified("卫医生");
		String code = new JSONObject(Seed.get("v1.3/code", "userid", owner.userid, "teamid", Seed.team(owner, "邀请码测试群"))).getString("code");
		ApppriveLoadfActivty a = start(ApppriveLoadfActivty.class, signIn(d));
		ListView doctors = (ListView) a.findViewById(R.id.listdoctor);
		waitFor("the new doctors", () -> doctors.getAdapter() != null);
		// Once the adapter is set, its first doctor is expected to be the owner, the newest
		// certified one.
		assertEquals("卫医生", ((Doctor) doctors.getAdapter().getItem(0)).getRealname());
		a.findViewById(R.id.doctor_verify_isthrough).performClick();
		// Before any review, the check toasts my_rengzheng_result_toast0.
		waitFor("pending", () -> a.getString(R.string.my_rengzheng_result_toast0).equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.group_code).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pswView)).setText("12");
		// A two-character code fails the rule of at least 4 characters and toasts
		// group_code_length_error.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(a.getString(R.string.group_code_length_error), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.pswView)).setText(code);
		// The team's real code is entered next.
		dialog.findViewById(R.id.confirm_btn).performClick();
		Button button = (Button) a.findViewById(R.id.group_code);
		// Once joined, the button text ends with the code and the button is no longer clickable.
		waitFor("the code", () -> button.getText().toString().endsWith(code));
		assertFalse(button.isClickable());

		// The same review call passes d, whose photo exists, and later rejects r, whose photo
		// never arrived.
		Seed.post("v1.0/verify/review", "userid", d.userid);
		a.findViewById(R.id.doctor_verify_isthrough).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(a.getString(R.string.my_rengzheng_result_toast2), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// After passing, signIn for d now returns an intent for MainActivity.
		assertEquals(MainActivity.class.getName(), signIn(d).getComponent().getClassName());
		// The joined code is kept under code in the iyi shared preferences.
		assertEquals(code, app.getSharedPreferences("iyi", 0).getString("code", ""));

		Seed.Doctor r = pending("许医生", false);
		ApppriveLoadfActivty b = start(ApppriveLoadfActivty.class, signIn(r));
		Seed.post("v1.0/verify/review", "userid", r.userid);
		b.findViewById(R.id.doctor_verify_isthrough).performClick();
		Intent next = nextStarted();
		assertEquals(MyDetailsActivty.class.getName(), next.getComponent().getClassName());
		// The rejected doctor is sent to MyDetailsActivty with tag 1.
		assertEquals(1, next.getIntExtra("tag", 0));
		assertEquals(b.getString(R.string.my_rengzheng_result_toast1), ShadowToast.getTextOfLatestToast());
	}

	/** A doctor with a complete profile whose certificate waits for review; the photo is on OSS or never arrived. */
	private static Seed.Doctor pending(String name, boolean photo) throws Exception {
		Seed.Doctor d = Seed.registered();
		complete(d, name);
		// The certificate key is named after the userid under cert/.
		String key = "cert/" + d.userid + ".jpg";
		// Three bytes are uploaded at the key only when photo is true, while the record names the
		// key either way.
		if (photo) Seed.put("http://b.oss.sampleapp.example/" + key, new byte[]{1, 2, 3});
		Seed.update(d, "certificate", key);
		return d;
	}

	private static int attest(Seed.Doctor d) throws Exception {
		// Reads the attest field from the server's verify endpoint.
		return new JSONObject(Seed.get("v1.0/verify/attest", "userid", d.userid)).getInt("attest");
	}

	/** The activity the app started for a result, taken off both of Robolectric's lists of started activities. */
	private IntentForResult startedForResult(Activity a) {
		// The same start is also taken off the application's queue, so it is not left there for
		// later checks.
		shadowOf(app).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Answers the camera intent with a photo written where it asked. */
	private void takePhoto(Activity a) throws Exception {
		IntentForResult camera = startedForResult(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written at the path of the EXTRA_OUTPUT uri before RESULT_OK comes back
		// with no data, as a camera app saving there would.
		picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Runs the crop the app started and hands its result back. */
	private void crop(Activity a) {
		IntentForResult crop = startedForResult(a);
		// CropImageActivity is only created, and the result code and intent it set in create are
		// handed back.
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
		shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	private static String picture(String path) throws Exception {
		// Parent directories are made first; then a 640x480 blue JPEG at quality 90 is written and
		// its path returned.
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	/** Signs in and opens MyDetailsActivty from the Me tab. */
	private MyDetailsActivty fromMe(Seed.Doctor d) {
		MainActivity main = start(MainActivity.class, signIn(d));
		// my_data_next_ is waited for until the Me tab's view exists.
		waitFor("the Me tab", () -> main.findViewById(R.id.my_data_next_) != null);
		main.findViewById(R.id.my_data_next_).performClick();
		return start(MyDetailsActivty.class, nextStarted());
	}

	/** Opens the hospital row, picks 北京 and returns the hospital list. */
	private static ListView hospitals(MyDetailsActivty a) {
		a.findViewById(R.id.my_data_hospital_next).performClick();
		((ListView) shown(a, FragmentRegion1.class).getView().findViewById(R.id.list_region)).performItemClick(null, 0, 0);
		// Position 0 of the region list is the first region; the list returned is the one in
		// FragmentMyHospital once it is visible.
		return (ListView) shown(a, FragmentMyHospital.class).getView().findViewById(R.id.list_region1);
	}

	/** Adds a name (or the prefilled one) through the picker's add row and its dialog. */
	private static void add(Fragment picker, String name) {
		((View) picker.getView().findViewById(R.id.my_list_item_add_txt).getParent()).performClick();
		// The add row is found by its text view and clicked through its parent view; the dialog
		// that opens is the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null name leaves the dialog's text as it is.
		if (name != null) ((EditText) dialog.findViewById(R.id.patient_add_group_edit)).setText(name);
		dialog.findViewById(R.id.confirm_btn).performClick();
	}

	static void complete(Seed.Doctor d, String name) throws Exception {
		// Sets the four fields finishProfile treats as a complete profile: name, hospitalid 101,
		// deptid 1 and jobid 1.
		Seed.update(d, "realname", name);
		Seed.update(d, "hospitalid", "101");
		Seed.update(d, "deptid", "1");
		Seed.update(d, "jobid", "1");
	}

	private static JSONObject info(Seed.Doctor d) throws Exception {
		// Reads the doctor's current record from the server as JSON.
		return new JSONObject(Seed.get("v1.0/doctor/info", "userid", d.userid));
	}

	/** Clicks the sheet item of the latest ActionSheetDialog. */
	private static void sheet(int item) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
	}

	/** The fragment of the type once the activity shows it. */
	private static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
		// The one-element array holds the match; if more than one visible fragment fits, the last
		// in the manager's list wins.
		Object[] found = new Object[1];
		waitFor(type.getSimpleName(), () -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				// Only visible fragments count, so one that is added but hidden is skipped.
				if (type.isInstance(f) && f.isVisible()) found[0] = f;
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	private static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	private static void edit(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	private static <T> T tab(MainActivity main, Class<T> type) {
		// Returns the first fragment of the type, visible or not, and fails with an AssertionError
		// naming the type when none is attached.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError(type);
	}
}
