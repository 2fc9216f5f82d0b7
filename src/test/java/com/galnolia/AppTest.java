package com.galnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.activity.login.LoginActivity;
import com.galnolia.data.Shared;
import com.galnolia.utils.net.TwitterRestClient;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.AsyncHttpClient;
import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.http.conn.params.ConnRoutePNames;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app as the host creates it, and waiting on its main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected IYiApplcation app;

	@Before
	public void setUpApp() throws Exception {
		app = (IYiApplcation) RuntimeEnvironment.getApplication();
		// statics live as long as the sandbox, across tests: forget the last test's subscribers and preferences holder
		reset(EventBus.class, "defaultInstance");
		reset(Shared.class, "assistTool");
	}

	static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Logs the doctor in from LoginActivity, as a user would, and waits for the screen it opens. */
	protected Intent signIn(Seed.Doctor d) {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.login_et_username)).setText(d.mobile);
		((EditText) login.findViewById(R.id.login_et_password)).setText(Seed.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted();
		screen.pause().stop().destroy();
		return next;
	}

	/** Runs the main looper until the condition holds (network replies arrive on it), or fails after the deadline. */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the steps with the server unreachable for the app: its loopj client and okhttp's https go through a proxy
	 * port nothing listens on (okhttp keeps no kept-alive connection).
	 */
	protected static void offline(Runnable steps) throws Exception {
		Field f = TwitterRestClient.class.getDeclaredField("client");
		f.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) f.get(null);
		client.setProxy(System.getProperty("standin.ip"), 9);
		OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
		System.setProperty("https.proxyHost", System.getProperty("standin.ip"));
		System.setProperty("https.proxyPort", "9");
		try {
			steps.run();
		} finally {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** The next activity the app started, waited for. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Until closed, the server's reply to the app's loopj requests (TwitterRestClient) whose URL holds path reads body instead; counts them. */
	protected static final class Answer implements HttpResponseInterceptor, Closeable {
		final AtomicInteger count = new AtomicInteger();
		private final String path, body;
		private final DefaultHttpClient http;

		Answer(String path, String body) throws Exception {
			this.path = path;
			this.body = body;
			Field client = TwitterRestClient.class.getDeclaredField("client");
			client.setAccessible(true);
			http = (DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
			http.addResponseInterceptor(this);
		}

		@Override
		public void process(HttpResponse response, HttpContext context) throws IOException {
			if (((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri().contains(path)) {
				count.incrementAndGet();
				EntityUtils.consume(response.getEntity());
				response.setEntity(new StringEntity(body, "UTF-8"));
			}
		}

		@Override
		public void close() {
			http.removeResponseInterceptorByClass(Answer.class);
		}
	}

	/** The list's row i as its adapter makes it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}
}
