/*
 * Helpers shared by the match tests, built on AppTest's start, waitFor, settle, login and stub
 * server. They locate views inside the match fragment, switch its channel pages, fetch the latest
 * popup and the qualification dialog, wait for toasts and started intents, write small PNG files
 * for the pickers, and send touch events to the waterfall list. page assumes the pager's pages
 * follow the order of the matchTypes rows whose modules is "1".
 */
package com.lanlelio.sanfu.match;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.dialog.MatchQuaDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the match tests: the match tab, its pages, popups, toasts, photos and gestures. */
public abstract class MatchAppTest extends AppTest {

	/**
	 * These are the series ids that entries store in seriesId when the boy or girl option is
	 * chosen; tests compare store rows against them.
	 */
	protected static final String BOY = "4028813c4adbbe31014add1d814b0004";
	protected static final String GIRL = "4028813c4adbbe31014add2277a6001a";

	/** The main screen on the match tab, its first page's entries loaded. */
	protected MainActivity matchTab() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Match).performClick();
		// The tab counts as ready once any entry label is shown.
		waitFor(() -> showsText(main.getWindow().getDecorView(), "参赛者："));
		return main;
	}

	/** The match tab moved to the given channel page; that page's view. */
	protected View page(MainActivity main, int index) {
		Fragment match = main.getSupportFragmentManager().findFragmentByTag("match");
		((ViewPager) match.getView().findViewById(R.id.mViewPager)).setCurrentItem(index);
		settle(300);
		// Child fragments are matched by their typeId argument to the index-th matchTypes row with
		// modules "1". If no fragment matches, get() throws, which fails the test.
		Fragment one = match.getChildFragmentManager().getFragments().stream()
				.filter(f -> f.getArguments() != null && f.getArguments().getString("typeId")
						.equals(server.store.where("matchTypes", "modules", "1").get(index).get("id")))
				.findFirst().get();
		// A fragment found by its argument may not have created its view yet.
		waitFor(() -> one.getView() != null);
		return one.getView();
	}

	/** A view of the match tab (not of the other tabs, which use the same ids). */
	protected View tabView(MainActivity main, int id) {
		return main.getSupportFragmentManager().findFragmentByTag("match").getView().findViewById(id);
	}

	protected PopupWindow popup() {
		// This is the application's most recent popup, which can be left over from an earlier
		// action, so callers open one just before using it or check isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the match qualification dialog with the given message. */
	protected MatchQuaDialog waitQuaDialog(String text) {
		// Each call rescans the shown dialogs by type, visibility and message text, and returns
		// null while none matches, so waitFor can poll it.
		java.util.function.Supplier<MatchQuaDialog> shown = () -> (MatchQuaDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof MatchQuaDialog && d.isShowing()
						&& text.equals(((TextView) d.findViewById(R.id.text_msg_prompt)).getText().toString()))
				.findFirst().orElse(null);
		waitFor(() -> shown.get() != null);
		return shown.get();
	}

	protected void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the view and waits for the toast it leads to. */
	protected void tap(View v, String toast) {
		// Counting toasts before the click stops an earlier toast with the same text from ending
		// the wait.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Intent waitIntent(android.app.Activity a) {
		// peek leaves the intent in place, so nextIntent can still take it afterwards.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextIntent(a);
	}

	protected File png(String name) throws Exception {
		// The file is named in the cache directory, so the same name is overwritten; it holds a 60
		// by 80 single-colour PNG.
		File f = new File(context().getCacheDir(), name + ".png");
		Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A finger drag on the view from y0 to y1 (pull down when y1 > y0). */
	protected void drag(View v, float y0, float y1) {
		// One down, ten moves 10 ms apart and one up at 120 ms. For example, from 20 to 400 each
		// move advances 38 pixels.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** A tap on the entry of the waterfall list that shows the text. */
	protected void tapEntry(View page, String text) {
		// Only children that are currently laid out are searched, so an entry scrolled away is not
		// found.
		ViewGroup list = (ViewGroup) page.findViewById(R.id.xlist);
		for (int k = 0; k < list.getChildCount(); k++) {
			View item = list.getChildAt(k);
			if (showsText(item, text)) {
				long t = SystemClock.uptimeMillis();
				// A down and an up at the item's centre, with the list's scroll subtracted, make a
				// tap that the list itself handles.
				float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f - list.getScrollY();
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	protected Map<String, Object> row(String table, String field, String value) {
		// This is the store's row itself, so tests can change fields here to alter what the server
		// answers next.
		return server.store.find(table, field, value);
	}
}
