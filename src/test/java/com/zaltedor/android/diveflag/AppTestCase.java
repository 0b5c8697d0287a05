package com.zaltedor.android.diveflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zaltedor.android.scubadive.login.LoginActivity;

import stubserver.StubServer;

/**
 * Base of the screen tests: starts the backend replacement once per JVM and offers the waits a
 * screen test needs, since requests answer on their own threads and post back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	/**
	 * Lets the replies of the requests a test started reach their screens while the test's state
	 * still stands, so none lands in the next test.
	 */
	@After
	public void settleRequests() {
		settle();
	}

	/** Waits until the backend has been idle for a while, running the main looper meanwhile. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			pause();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet = server.busy.get() > 0 ? 0 : quiet + 1;
		}
	}

	private static void pause() {
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds, or fails after 15 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			pause();
		}
	}

	/**
	 * Runs the main looper one due task at a time (its clock stands) until the condition holds.
	 * Before each task, a given list must show as many rows as its adapter holds: rows changed off
	 * the UI thread fail this, as they would fail the list's next layout. Fails after 15 s.
	 */
	protected static void stepUntil(AdapterView<?> list, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (list != null && list.getAdapter() != null)
				assertEquals("rows changed off the UI thread", list.getAdapter().getCount(), list.getCount());
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			if (shadowOf(Looper.getMainLooper()).isIdle())
				pause();
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Waits for the next activity the given one starts, and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds and shows the activity the intent names, as the host would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** Sends a form POST to the backend replacement, as another device would, and returns the body. */
	protected static String post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2)
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.DEFAULT_PORT + path)
					.openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user (usertype "1" business, "0" diver) and returns the user name. */
	protected static String register(String usertype) {
		String name = unique(usertype.equals("1") ? "shop" : "diver");
		post("/registration", "username", name, "email", name + "@example.com", "password", "secret1",
				"usertype", usertype, "firstname", "Ann", "lastname", name);
		return name;
	}

	/**
	 * Signs the user in through the login screen and returns the home screen the app opens
	 * (SearchLocationAcitivy for a diver, SearchBusinessActivity for a business).
	 */
	protected static Intent signIn(String username) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		type(login, R.id.edtuser, username);
		type(login, R.id.edtpass, "secret1");
		click(login, R.id.btnLogin);
		return nextStarted(login);
	}

	/**
	 * Runs the step as on a lost connection: each request of the app fails and its screen gets no
	 * reply (the requests go to a proxy port where nothing listens).
	 */
	protected static void networkDown(Runnable step) {
		String[] keys = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };
		String[] values = { "localhost", "1", "" };
		for (int i = 0; i < keys.length; i++)
			System.setProperty(keys[i], values[i]);
		try {
			step.run();
		} finally {
			for (String key : keys)
				System.clearProperty(key);
		}
	}

	/** The device's media store as a picker's reply names it: the picked file's path. */
	protected static class PickedPictures extends ContentProvider {
		public static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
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
}
