package com.lanlelio.sanfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: splash, the guide on a first launch, then the main screen with its five tabs. Run
 * alone (see README) it is the app's start command and leaves screenshots in target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	private Intent splashNext(WelcomeActivity w) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		return shadowOf(w).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenMainWithFiveTabs() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		screenshot(welcome, "01_welcome");
		Intent next = splashNext(welcome);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = start(GuideActivity.class, next);
		screenshot(guide, "02_guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View enter = null;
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

		MainActivity main = start(MainActivity.class, next);
		int[] tabs = { R.id.img_Accost, R.id.img_RankingList, R.id.img_Match, R.id.img_Knowledge,
				R.id.img_Me };
		String[] names = { "03_tab_square", "04_tab_ranking", "05_tab_match", "06_tab_knowledge",
				"07_tab_me" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle(1500);
			screenshot(main, names[i]);
		}
		assertTrue(showsText(main.getWindow().getDecorView(), "点击登录"));
	}

	@Test
	public void secondLaunchSkipsGuide() {
		context().getSharedPreferences("isFirstUse", 0).edit().putBoolean("VersionCode_6", false)
				.commit();
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		Intent next = splashNext(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(context().getSharedPreferences("isFirstUse", 0).getString("ad_info", "").isEmpty());
	}
}
