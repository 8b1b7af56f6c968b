/*
 * Walks the launch path: the splash's timed hand-off, the guide on a first launch, and the main
 * screen's five tabs. Each tab is checked against the server's data by its text and by sampling
 * drawn pixels against seed images. Waits advance the main looper's clock, so timed posts, page
 * scrolls and banners can run, and each stage saves a PNG screenshot. Further tests cover a
 * signed-in user's own figures, channel search in the square's popup, and the cached welcome ad on
 * later launches, including its withdrawal.
 */
package com.lanlelio.sanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: splash, the guide on a first launch, then the main screen with its five tabs showing
 * the server's data; the welcome ad of later launches; the channel popup. Run alone (see README)
 * it is the app's start command and leaves screenshots in target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	/**
	 * Fragment tags of the main screen's tabs in tab order; index i here belongs to index i of
	 * TABS.
	 */
	private static final String[] TAGS = { "accost", "ranking", "match", "knowledge", "me" };
	private static final int[] TABS = { R.id.img_Accost, R.id.img_RankingList, R.id.img_Match,
			R.id.img_Knowledge, R.id.img_Me };

	/**
	 * Moves the main looper's clock 2600 ms so the splash's delay runs, then waits for a recorded
	 * start. The peek leaves the intent in place, and the get consumes it and returns it.
	 */
	private Intent splashNext(WelcomeActivity w) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		return shadowOf(w).getNextStartedActivity();
	}

	/** waitFor with the main looper's clock moving on, so page scrolls and banners settle. */
	private void waitShown(BooleanSupplier condition) {
		waitFor(() -> {
			// Each poll moves the clock 100 ms before testing, so a condition waiting on posted
			// work can become true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** A view inside a tab of the main screen (the first one, e.g. on the first channel's page). */
	private static View inTab(MainActivity main, int tab, int id) {
		// A tab whose fragment has not been added yet has no tag match, and getView then throws a
		// NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag(TAGS[tab]).getView().findViewById(id);
	}

	private static String text(View v) {
		// A missing view reads as empty text, so polls made before the tab has loaded simply
		// return false.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** True when the middle of the view, as drawn in its window, has the colour of the seed image. */
	private static boolean showsImage(View v, String seedImage) {
		// A view that is missing or not shown never matches.
		if (v == null || !v.isShown()) {
			return false;
		}
		View root = v.getRootView();
		// Draws the whole window into a bitmap of the root view's size, then samples the pixel at
		// the view's centre in window coordinates.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int shown = screen.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		// The reference colour is the top-left pixel of the seed file under stubs/server. Each
		// channel must differ by less than 12, so for a seed red of 200, a shown 211 passes and
		// 212 fails.
		int seed = BitmapFactory.decodeFile("stubs/server/" + seedImage).getPixel(0, 0);
		return Math.abs(Color.red(shown) - Color.red(seed)) < 12 && Math.abs(Color.green(shown) - Color.green(seed)) < 12
				&& Math.abs(Color.blue(shown) - Color.blue(seed)) < 12;
	}

	/**
	 * Creates target/screens when it is missing and writes the view as a lossless PNG named after
	 * the stage, replacing any earlier file of that name.
	 */
	private static void screenshot(View content, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void firstLaunchShowsGuideThenTheFiveTabsWithTheServersData() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		screenshot(welcome, "01_welcome");
		Intent next = splashNext(welcome);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = start(GuideActivity.class, next);
		screenshot(guide, "02_guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// Jumps to the last guide page and idles the looper, so the pager lays that page out
		// before its views are searched.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View enter = null;
		// The page whose enter view is visible is the last page; the click goes to that whole page
		// view.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(R.id.guide_enter).getVisibility() == View.VISIBLE) {
				enter = page;
			}
		}
		assertNotNull(enter);
		enter.performClick();
		next = nextIntent(guide);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// square: the first channel's newest topic with its photo and the author's head
		MainActivity m = start(MainActivity.class, next);
		// Square tab: waits until the first channel's topic text, its photo and the author's head
		// image are all drawn.
		waitShown(() -> text(inTab(m, 0, R.id.text_Content)).contains("今晚体育馆三对三")
				&& showsImage(inTab(m, 0, R.id.squImg_Photo), "img/photo1.png")
				&& showsImage(inTab(m, 0, R.id.cirImg_HeadImg), "img/head1.png"));
		screenshot(m, "03_tab_square");

		// ranking: the list names from the server, today's top of the first channel, its ad banner
		m.findViewById(TABS[1]).performClick();
		// Ranking tab: the top entry's name, its praise count of 8, its head image and the ad
		// banner must all appear before the list title is checked.
		waitShown(() -> text(inTab(m, 1, R.id.ranking_top_item_name)).equals("小美")
				&& text(inTab(m, 1, R.id.ranking_top_item_praise)).equals("8")
				&& showsImage(inTab(m, 1, R.id.ranking_top_item_cirImg_HeadImg), "img/head2.png")
				&& showsImage(inTab(m, 1, R.id.autoviewpager_ad), "img/ad2.png"));
		assertEquals("今日人气榜", text(inTab(m, 1, R.id.ranking_topten_tv_name)));
		screenshot(m, "04_tab_ranking");

		// match: the first match of the first match type, its entries by votes, its ad banner
		m.findViewById(TABS[2]).performClick();
		waitShown(() -> showsText(inTab(m, 2, R.id.xlist), "晋级抢位")
				&& text(inTab(m, 2, R.id.text_UserName)).equals("参赛者：小美")
				&& showsImage(inTab(m, 2, R.id.simg), "img/photo3.png")
				&& showsImage(inTab(m, 2, R.id.autoviewpager_ad), "img/ad1.png"));
		screenshot(m, "05_tab_match");

		// knowledge: the celebrity items, hot first, with their pictures and the ad banner
		m.findViewById(TABS[3]).performClick();
		waitShown(() -> text(inTab(m, 3, R.id.text_Title)).equals("从清晨到深夜专访：街舞冠军的一天")
				&& showsImage(inTab(m, 3, R.id.img_Head), "img/photo4.png")
				&& showsImage(inTab(m, 3, R.id.autoviewpager_ad), "img/ad3.png"));
		screenshot(m, "06_tab_knowledge");

		// Nobody is signed in here, so the profile tab shows its sign-in prompt after a fixed
		// settle.
		m.findViewById(TABS[4]).performClick();
		settle(300);
		assertTrue(showsText(inTab(m, 4, R.id.fragment_me_textview_username), "点击登录"));
		screenshot(m, "07_tab_me");
	}

	@Test
	public void loggedInTabsShowTheUsersOwnData() throws Exception {
		// Signs in as another user, whose ranking line gives 5 votes and rank 2, and whose profile
		// shows the nickname, 47 likes and 3 topics.
		login("13800000001", "123456");
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(TABS[1]).performClick();
		waitShown(() -> text(inTab(m, 1, R.id.ranking_myself_count_ten)).equals("我的票数：5，排名：2"));
		m.findViewById(TABS[4]).performClick();
		waitShown(() -> text(inTab(m, 4, R.id.fragment_me_textview_username)).equals("阿飞")
				&& text(inTab(m, 4, R.id.fragment_me_textview_like)).equals("47")
				&& text(inTab(m, 4, R.id.me_tv_topicnum)).equals("3"));
		screenshot(m, "08_tab_me_logged_in");
	}

	@Test
	public void channelPopupSearchesTheChannelsAndSwitchesTheTab() throws Exception {
		MainActivity m = start(MainActivity.class, new Intent());
		waitShown(() -> text(inTab(m, 0, R.id.text_Content)).contains("今晚体育馆三对三"));
		// The square's more button opens the channel popup; the application shadow gives the
		// latest popup window, whose content view is searched.
		inTab(m, 0, R.id.shade_right_more).performClick();
		PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
		View content = popup.getContentView();
		waitShown(() -> showsText(content, "球类") && showsText(content, "健身"));
		screenshot(content, "09_channel_popup");

		((TextView) content.findViewById(R.id.cedit_Search)).setText("瑜");
		content.findViewById(R.id.btn_Sure).performClick();
		waitShown(() -> showsText(content, "健身") && !showsText(content, "球类"));
		GridView grid = (GridView) content.findViewById(R.id.channel_grid_column_Popup);
		waitShown(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitShown(() -> !popup.isShowing());
		assertEquals(2, ((ViewPager) inTab(m, 0, R.id.mViewPager)).getCurrentItem());
		waitShown(() -> showsText(inTab(m, 0, R.id.mViewPager), "拜日式十二遍"));
	}

	@Test
	public void laterLaunchesShowTheCachedWelcomeAdWhichOpensItsTarget() throws Exception {
		// Stores the first-use key as false, so the splash skips the guide.
		context().getSharedPreferences("isFirstUse", 0).edit().putBoolean("VersionCode_6", false).commit();
		// no ad yet: the splash asks for one, goes to the main screen and caches the ad's image
		Intent next = splashNext(start(WelcomeActivity.class, new Intent()));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// With no ad saved, the launch fetches one, and lru_count reaching 1 shows that its image
		// has been cached.
		waitFor(() -> context().getSharedPreferences("isFirstUse", 0).getInt("lru_count", 0) == 1);

		next = splashNext(start(WelcomeActivity.class, new Intent()));
		assertEquals(AdWelcActivity.class.getName(), next.getComponent().getClassName());
		AdWelcActivity ad = start(AdWelcActivity.class, next);
		assertTrue(showsImage(ad.findViewById(R.id.ad_welcome_img), "img/ad1.png"));
		screenshot(ad, "10_welcome_ad");
		// Tapping the ad records two starts in order: the knowledge page carrying the ad's item i1
		// of type I, then the main screen. The ad screen finishes.
		ad.findViewById(R.id.ad_welcome_img).performClick();
		Intent target = nextIntent(ad);
		assertEquals(KnowledgeContentActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), nextIntent(ad).getComponent().getClassName());
		KnowledgeInfoBean info = (KnowledgeInfoBean) target.getSerializableExtra("info");
		assertEquals("i1", info.getId());
		assertEquals("I", info.getType());
		assertTrue(ad.isFinishing());

		// skipped, the ad opens the main screen once; its four-second timer opens it no more
		AdWelcActivity skipped = start(AdWelcActivity.class, next);
		skipped.findViewById(R.id.ad_welcome_jump).performClick();
		assertEquals(MainActivity.class.getName(), nextIntent(skipped).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(nextIntent(skipped));

		// the server withdraws the ad: the saved one shows once more, then launches go to main
		server.store.tables.get("ads").removeIf(a -> "W".equals(a.get("place")));
		next = splashNext(start(WelcomeActivity.class, new Intent()));
		assertEquals(AdWelcActivity.class.getName(), next.getComponent().getClassName());
		next = splashNext(start(WelcomeActivity.class, new Intent()));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(context().getSharedPreferences("isFirstUse", 0).contains("ad_info"));
	}
}
