/*
 * Covers screens shared across the app: the full-size image, the agreement and rule pages, the
 * loading dialog of the knowledge tab and the channel popup. The image test reads the
 * TouchImageView's matrix before and after a synthetic double tap. The loading-dialog test holds
 * the store's lock so the list cannot be answered while the dialog is checked. The popup test
 * searches, clears the search, jumps to a channel, then stops the activity and reads back the
 * channels saved to SQLite.
 */
package com.lanlelio.sanfu.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.activity.login.register.RegisterActivity;
import com.lanlelio.sanfu.bean.ChannelItemBean;
import com.lanlelio.sanfu.dbmanager.DBHeplerChannel;
import com.lanlelio.sanfu.dialog.LoadingDialog;
import com.lanlelio.sanfu.knowledge.KnowledgeScreens;
import com.lanlelio.sanfu.widget.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Full-size image, agreement pages, the loading dialog and the channel popup. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SharedScreensTest extends KnowledgeScreens {

	/**
	 * Reads MSCALE_X from the image matrix; 1 means the image is drawn at its own size.
	 */
	private static float scale(TouchImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	private static void touch(View v, long down, int action, long at) {
		// A single-pointer event at (100, 100) with the given down and event times, recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(down, at, action, 100, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void fullImageZoomsOnDoubleTapAndClosesOnTap() throws Exception {
		// the knowledge page's images open here through its JS interface
		Intent intent = new Intent(context(), TouchImageActivity.class).putExtra("URL",
				"http://img.portal.example/img/photo4.png");
		TouchImageActivity a = start(TouchImageActivity.class, intent);
		TouchImageView img = (TouchImageView) a.findViewById(R.id.img);
		// Waits until the downloaded bitmap is decoded, 320 pixels wide.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 320);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Laying the view out at 320x470 and setting the drawable again makes it fit the image to
		// that size, so a 320-wide image in a 320-wide view gives a scale of 1.
		img.layout(0, 0, 320, 470);
		img.setImageDrawable(img.getDrawable());
		float fit = scale(img);
		assertEquals(1f, fit, 0.01f);
		// Two down/up pairs 100 ms apart, each up 30 ms after its down, form a double tap, which
		// doubles the scale to 2.
		long t = SystemClock.uptimeMillis();
		touch(img, t, MotionEvent.ACTION_DOWN, t);
		touch(img, t, MotionEvent.ACTION_UP, t + 30);
		touch(img, t + 100, MotionEvent.ACTION_DOWN, t + 100);
		touch(img, t + 100, MotionEvent.ACTION_UP, t + 130);
		assertEquals(2 * fit, scale(img), 0.01f);
		assertFalse(a.isFinishing());
		// A single click closes the screen.
		img.performClick();
		assertTrue(a.isFinishing());

		// a photo taken on the phone comes as a file path
		File f = new File(context().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The URI extra is a plain path string; the loaded drawable's width of 40 shows the file
		// itself was decoded.
		TouchImageActivity local = start(TouchImageActivity.class,
				new Intent().putExtra("URI", Uri.fromFile(f).getPath()));
		assertEquals(40, ((TouchImageView) local.findViewById(R.id.img)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void agreementAndRulePages() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		reg.findViewById(R.id.btn_ReadAgreement).performClick();
		AgreementActivity a = start(AgreementActivity.class, nextIntent(reg));
		// The register screen's agreement link loads the bundled HTML asset, and the next line
		// checks that the asset exists.
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/agreement/agreement.html", url);
		assertNotNull(context().getAssets().open("agreement/agreement.html"));

		AgreementActivity pk = start(AgreementActivity.class, new Intent().putExtra("who", "pk").putExtra("fdChatId", "c01"));
		// who=pk loads the PK rule URL with fdChatId appended.
		assertEquals(Constants.URL_PK_RULE_WEB + "c01",
				shadowOf((WebView) pk.findViewById(R.id.webView)).getLastLoadedUrl());
		AgreementActivity fans = start(AgreementActivity.class, new Intent().putExtra("who", "fans"));
		String fansUrl = shadowOf((WebView) fans.findViewById(R.id.webView)).getLastLoadedUrl();
		// The fans page loads an asset URL; stripping the asset prefix and opening the rest checks
		// that the file is bundled.
		assertNotNull(context().getAssets().open(fansUrl.substring("file:///android_asset/".length())));
	}

	@Test
	public void loadingDialogShowsUntilTheListAnswers() {
		MainActivity main = start(MainActivity.class, new Intent());
		// the square tab's answers would close the knowledge tab's dialog
		finishRequests();
		// While this block holds the store's lock, the list request gets no answer, so the dialog
		// is still showing when checked; once the lock is released the answer closes it.
		synchronized (server.store) {
			main.findViewById(R.id.img_Knowledge).performClick();
			// the stand-in can't answer meanwhile: only the app's clock moves
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(listShows(list(main), "专访：街舞冠军的一天"));
	}

	@Test
	public void channelPopupSearchesAndJumpsToTheChannel() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		settle(300);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		// Five pages means the channels have loaded before the popup is opened.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		main.findViewById(R.id.shade_right_more).performClick();
		settle(0);
		PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View menu = pop.getContentView();
		ListView groups = (ListView) menu.findViewById(R.id.list);
		// The popup lists two groups, each with a grid of channels.
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
		assertTrue(listShows(groups, "球类") && listShows(groups, "健身"));
		settle(100);

		((TextView) menu.findViewById(R.id.cedit_Search)).setText("瑜");
		// Searching "瑜" leaves one group, the one holding that channel.
		menu.findViewById(R.id.btn_Sure).performClick();
		waitFor(() -> groups.getAdapter().getCount() == 1 && listShows(groups, "健身"));
		// emptying the field brings the whole list back, without the loading dialog
		((TextView) menu.findViewById(R.id.cedit_Search)).setText("");
		// Clearing the field restores both groups without showing the loading dialog, as the next
		// line checks.
		waitFor(() -> groups.getAdapter().getCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		settle(100);
		// Child 1 is the second group, whose grid shows one channel; tapping it closes the popup
		// and moves the pager to page 2.
		GridView grid = (GridView) groups.getChildAt(1).findViewById(R.id.channel_grid_column_Popup);
		assertEquals(1, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle(100);
		assertFalse(pop.isShowing());
		assertEquals(2, pager.getCurrentItem());

		// the channels are kept in SQLite when the screen stops
		c.pause().stop();
		ArrayList<ChannelItemBean> kept = new DBHeplerChannel(context()).queryChannelTable("cache_channel_accost");
		assertEquals("篮球,足球,瑜伽", kept.get(0).getName() + "," + kept.get(1).getName() + "," + kept.get(2).getName());
		// a big type is kept as one, without fdIsVideo, so its page stays its match type list
		assertEquals("球类", kept.get(3).getName());
		// The big type is saved with no fdIsVideo value.
		assertNull(kept.get(3).getFdIsVideo());
	}
}
