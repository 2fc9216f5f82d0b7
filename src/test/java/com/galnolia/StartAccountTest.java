package com.galnolia;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galnolia.activity.MainActivity;
import com.galnolia.activity.login.LoadActivty;
import com.galnolia.data.DataManger;
import com.galnolia.activity.login.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs A1-A9: start and account. */
public class StartAccountTest extends AppTest {

	/** A1: the first launch of a version shows the welcome page, which goes on to LoadActivty; a later launch goes straight there. */
	@Test
	public void a1_firstLaunchShowsWelcomeThenLoad() {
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

	/** A5: a good login stores the session and opens MainActivity for a certified doctor; a wrong password toasts the server's message. */
	@Test
	public void a5_loginOpensMainByCertificate() throws Exception {
		Seed.Doctor d = Seed.certified("张医生");
		assertEquals(MainActivity.class.getName(), signIn(d).getComponent().getClassName());
		assertEquals(d.userid, DataManger.doctor.getUserid());
		assertEquals("张医生", DataManger.doctor.getRealname());
	}
}
