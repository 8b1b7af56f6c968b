/*
 * Holds the helpers shared by the me-area tests, built on AppTest's start, nextIntent, login and
 * server store. Screens are followed by reading the next started intent and starting it by hand
 * with open. A child's result is passed back to its parent with returnTo. Rows are found by
 * building them from the list's adapter. After each test, the app's static selections are put back
 * to their start values.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;

import java.util.Map;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the me-area tests: the me tab, screens started for a result, typing. */
public abstract class MeTest extends AppTest {

	/** The app keeps these selections in static fields; the next test class starts as a new app would. */
	@After
	public void resetAppStatics() {
		// Resets to the same values a fresh app starts with: the "rematch" content type and
		// position 0.
		com.lanlelio.sanfu.fragment.me.MeMatchContentFragment.mCurrentMeMatchType = "rematch";
		com.lanlelio.sanfu.activity.me.IntegralExchangeActivity.mCurrentPosition = 0;
	}

	/** Logs in as u1 and opens the me tab of the main screen. */
	protected MainActivity meTab() {
		// Logs in as u1, starts the main screen and lets the me tab settle for 300 ms.
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Me).performClick();
		settle(300);
		return main;
	}

	/** Starts the activity that a started for the given class, checking the class. */
	protected <T extends Activity> T open(Activity a, Class<T> cls) {
		// Idling the main looper first runs any posted startActivity, so nextIntent sees it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = nextIntent(a);
		// Fails at once if the screen started something else, rather than starting the wrong
		// class.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the child screen to finish and hands its result to the parent that started it. */
	protected void returnTo(Activity parent, Activity child) {
		// Waits for the child to finish, then hands its result code and intent to the parent,
		// keyed by the child's own intent, and lets the parent's update run.
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		settle(100);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Map<String, Object> user(String id) {
		return server.store.user(id);
	}

	protected boolean shows(Activity a, String text) {
		return showsText(a.getWindow().getDecorView(), text);
	}

	/** The list's row (built by its adapter) that holds the text, or null. */
	protected View row(Activity a, int listId, String text) {
		android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) a.findViewById(listId);
		android.widget.Adapter ad = l.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View c = ad.getView(i, null, l);
			if (has(c, text)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a TextView whose text contains the text, anywhere under v.
	 */
	protected static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (has(((android.view.ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The push service hands the receiver a custom message with the server's extra. */
	protected void push(String extra) {
		// The message arrives only at the app's own package, with the JSON under the push
		// library's EXTRA_EXTRA key.
		Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, extra);
		i.setPackage(context().getPackageName());
		context().sendBroadcast(i);
	}
}
