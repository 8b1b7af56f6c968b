/*
 * Shared base for the app's Robolectric tests. It starts one local StubServer once and points the
 * standard HTTP proxy properties at it, and every test starts from a reset server. App requests
 * run on FinalHttp's executor threads and answer on the main looper; finishRequests, waitFor and
 * settle drive both sides so a test sees the app after its loads. The other helpers start
 * activities, log in through the login screen, find fragments and list rows by their shown text,
 * and save screenshots.
 */
package com.lanlelio.sanfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Base of the job tests: the app runs under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so the server is started once per JVM and only reset between classes and tests.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose any free port.
			server = StubServer.start(0);
		}
		// These standard proxy properties route the app's HTTP connections to the local server's
		// port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void resetServer() {
		server.reset();
	}

	@Before
	public void resetState() throws Exception {
		server.reset();
		// Robolectric's native graphics set up their JNI constants on the first call that needs them,
		// through one global JNIEnv that each caller overwrites: two first calls at once (app threads
		// decoding images from files) abort the JVM, so the test's own thread makes the first call.
		File f = new File(context().getCacheDir(), "first.png");
		// One byte is not an image, so the decode yields no bitmap, but it still makes the first
		// native graphics call on this thread.
		Files.write(f.toPath(), new byte[1]);
		BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * Waits until every request started so far has answered and its answer has run on the main
	 * looper. After each test, so that none reaches the stand-in after the next test's reset or
	 * answers into the next test; tests call it where a screen's earlier loads must be over.
	 */
	@After
	public void finishRequests() {
		ThreadPoolExecutor pool;
		try {
			// The executor is a private static field read by reflection; if the field is missing,
			// the test fails.
			Field f = FinalHttp.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			pool = (ThreadPoolExecutor) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		// Each round drains the pool, then runs the main looper. Answers handled there can start
		// new requests, so rounds repeat until the looper is already idle, up to 100 times within
		// one 30 s deadline.
		for (int i = 0; i < 100; i++) {
			// once a marker task holds every thread of the pool, the tasks queued before them have ended
			int n = pool.getMaximumPoolSize();
			CountDownLatch held = new CountDownLatch(n), go = new CountDownLatch(1);
			for (int k = 0; k < n; k++) {
				pool.execute(() -> {
					held.countDown();
					try {
						go.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
			}
			try {
				// The finally block releases the markers whether they all started or not, so the
				// pool's threads go back to the app.
				if (!held.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
					throw new AssertionError("requests still running after 30 s");
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			} finally {
				go.countDown();
			}
			if (main.isIdle()) {
				return;
			}
			main.idle();
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper and the network threads run until the condition holds (20 s at most). */
	protected void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is first checked after one looper run. Each pause then advances both the
		// real time and the looper clock by 10 ms until it holds or 20 s pass.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			pause();
		}
	}

	/**
	 * Runs the main looper for the given time, with the network threads free to answer, then until
	 * the requests started by then have answered (however slow the machine).
	 */
	protected void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		// For example, settle(300) runs 30 pauses, about 300 ms on both clocks, before waiting for
		// the requests.
		for (long t = 0; t < millis; t += 10) {
			pause();
		}
		finishRequests();
	}

	/**
	 * 10 ms pass for the network threads and on the app's clock alike (Robolectric's SystemClock.sleep
	 * only moves that clock, so a loop of it spins and lets the app's delayed tasks race ahead).
	 */
	private static void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// idleFor advances the looper clock by 10 ms and runs the tasks that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the steps with every request failing: the proxy then points at a port where nothing listens. */
	protected static void offline(Runnable steps) throws java.io.IOException {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket gives a port with no listener, so connections
		// through that proxy fail. The previous port is restored even if the steps throw.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup carries the activity through create, start and resume to visible. The extra idle
		// then runs tasks posted meanwhile.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The activity that the given one started last, as an intent. */
	protected Intent nextIntent(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs in as a user would: types the phone and password on the login screen and taps login. */
	protected void login(String phone, String password) {
		com.lanlelio.sanfu.activity.login.LoginActivity a = start(
				com.lanlelio.sanfu.activity.login.LoginActivity.class, new Intent());
		((TextView) a.findViewById(R.id.cedit_Username)).setText(phone);
		((TextView) a.findViewById(R.id.edit_Password)).setText(password);
		a.findViewById(R.id.btn_Login).performClick();
		// this user's answer has come (another user may be logged in already)
		android.content.SharedPreferences user = context().getSharedPreferences("user", 0);
		waitFor(() -> a.isFinishing() && user.getBoolean("isStateLogined", false)
				&& phone.equals(user.getString("username", null)));
	}

	/**
	 * Taps the column of a big type on the shown tab ("accost", "ranking" or "match") and returns the
	 * list of its page, which lists the big type's match types.
	 */
	protected ListView bigTypePage(MainActivity main, String tab,
			String name) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
		ViewGroup columns = (ViewGroup) f.getView().findViewById(R.id.mRadioGroup_content);
		// The column appears only once the tab's data has loaded, so the wait comes before the
		// taps. Every column showing the name is clicked.
		waitFor(() -> showsText(columns, name));
		for (int i = 0; i < columns.getChildCount(); i++) {
			if (showsText(columns.getChildAt(i), name)) {
				columns.getChildAt(i).performClick();
			}
		}
		Fragment[] page = new Fragment[1];
		// The page is the child fragment that has a view and whose typeName argument equals the
		// name. The one-element array lets the lambda hand it out.
		waitFor(() -> (page[0] = f.getChildFragmentManager().getFragments().stream().filter(p -> p.getView() != null
				&& name.equals(p.getArguments().getString("typeName"))).findFirst().orElse(null)) != null);
		return (ListView) page[0].getView().findViewById(R.id.accost_two_dropDownListView);
	}

	/** The PK button of the row showing the text on the square tab's first page, once it shows it. */
	protected View squarePkButton(MainActivity main, String text) {
		Fragment square = main.getSupportFragmentManager().findFragmentByTag("accost");
		ListView[] list = new ListView[1];
		// Waits through a chain in which any step may not be ready yet: the first child fragment,
		// its view, the list, the adapter, then the row. list[0] keeps the list for the final
		// lookup.
		waitFor(() -> !square.getChildFragmentManager().getFragments().isEmpty()
				&& square.getChildFragmentManager().getFragments().get(0).getView() != null
				&& (list[0] = (ListView) square.getChildFragmentManager().getFragments().get(0).getView()
						.findViewById(R.id.accost_one_dropDownListView)).getAdapter() != null
				&& row(list[0], text) != null);
		return row(list[0], text).findViewById(R.id.layout_Pk);
	}

	/** Scrolls the list until a row showing the text is on screen, and returns that row. */
	protected static View row(ListView l, String text) {
		// Position -1 searches the children already on screen without scrolling. For each later
		// position, an unattached view from getView is checked first, and only a match is scrolled
		// to with setSelection before the on-screen children are searched. Returns null when no
		// position shows the text.
		for (int pos = -1; pos < l.getCount(); pos++) {
			if (pos >= 0) {
				if (!has(l.getAdapter().getView(pos, null, l), text)) {
					continue;
				}
				l.setSelection(pos);
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (int i = 0; i < l.getChildCount(); i++) {
				if (showsText(l.getChildAt(i), text)) {
					return l.getChildAt(i);
				}
			}
		}
		return null;
	}

	private static boolean has(View v, String text) {
		// Ignores visibility, because it inspects views built off screen.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The shown view whose text is exactly the given one. */
	protected static View withText(View v, String text) {
		// Depth-first search; the first shown view with an exact text match wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static boolean showsText(View v, String text) {
		// Substring match. isShown also requires every ancestor to be visible.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)
				&& v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (showsText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Writes a PNG of the activity's window under target/screens. */
	protected static void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Falls back to 480 by 800 when the window has not been laid out.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
