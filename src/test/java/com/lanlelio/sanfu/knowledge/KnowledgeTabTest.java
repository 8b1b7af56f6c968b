package com.lanlelio.sanfu.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.widget.autoviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgeTabTest extends KnowledgeScreens {

	@Test
	public void tabShowsBannerAndEachTypeList() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.img_Knowledge).performClick();
		waitFor(() -> showsText(main.getWindow().getDecorView(), "专访：街舞冠军的一天"));
		screenshot(main, "k_tab");
		View root = main.getWindow().getDecorView();
		assertTrue(listShows(list(main), "女篮队长谈坚持"));
		assertFalse(listShows(list(main), "跑鞋怎么选"));
		AutoScrollViewPager ad = (AutoScrollViewPager) root.findViewById(R.id.autoviewpager_ad);
		waitFor(() -> ad.getAdapter() != null);

		root.findViewById(R.id.btn_Fashion).performClick();
		waitFor(() -> listShows(list(main), "跑鞋怎么选"));
		root.findViewById(R.id.btn_Video).performClick();
		waitFor(() -> listShows(list(main), "三分钟学会交叉步"));
		ListView l = list(main);
		screenshot(main, "k_video");
		tapRow(l, "三分钟学会交叉步");
		Intent next = nextIntent(main);
		assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
		KnowledgeInfoBean info = (KnowledgeInfoBean) next.getSerializableExtra("info");
		assertEquals("v1", info.getId());
		assertEquals("V", info.getType());
		c.pause().stop();

		// Next start without the server: the rows kept in SQLite are shown, and open as their type.
		String port = System.getProperty("http.proxyPort");
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		try {
			MainActivity again = start(MainActivity.class, new Intent());
			again.findViewById(R.id.img_Knowledge).performClick();
			settle(300);
			assertTrue(listShows(list(again), "女篮队长谈坚持"));
			again.findViewById(R.id.btn_Video).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(listShows(list(again), "三分钟学会交叉步"));
			tapRow(list(again), "三分钟学会交叉步");
			assertEquals("V", ((KnowledgeInfoBean) nextIntent(again).getSerializableExtra("info")).getType());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
