/*
 * Exercises the knowledge tab of the main screen: its ad banner, the per-type lists switched by
 * buttons, opening an item with its id and type, the fallback to rows cached in SQLite when the
 * server is unreachable, and pull-down refresh. The helpers start, waitFor, listShows, tapRow,
 * nextIntent and offline, and the stub server, come from KnowledgeScreens. The first test stops
 * its activity before going offline, so the offline launch is a new instance that can only show
 * what was cached.
 */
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
import com.lanlelio.sanfu.widget.DropDownListView;
import com.lanlelio.sanfu.widget.autoviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class KnowledgeTabTest extends KnowledgeScreens {

	@Test
	public void tabShowsBannerAndEachTypeList() throws Exception {
		// This is built through a controller rather than start so that the test can pause and stop
		// this instance before the offline run.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.img_Knowledge).performClick();
		waitFor(() -> showsText(main.getWindow().getDecorView(), "专访：街舞冠军的一天"));
		View root = main.getWindow().getDecorView();
		assertTrue(listShows(list(main), "女篮队长谈坚持"));
		// A fashion-type item is absent from the default list, which shows the list is filtered by
		// type.
		assertFalse(listShows(list(main), "跑鞋怎么选"));
		AutoScrollViewPager ad = (AutoScrollViewPager) root.findViewById(R.id.autoviewpager_ad);
		waitFor(() -> ad.getAdapter() != null);
		// the two ads lead to the celebrity item i2 and the fashion item a2
		settle(100);
		// shown stays -1 when no page image matches; the later assert then expects the second ad.
		int shown = -1;
		// The pager keeps several child pages, and each ad image's tag holds its position, so only
		// the image whose tag equals the current item is clicked. currentItem % 2 maps the
		// position to one of the two ads: for example, current item 3 gives 1, the second ad.
		for (int i = 0; i < ad.getChildCount(); i++) {
			View img = ad.getChildAt(i).findViewById(R.id.adImg);
			if (img.getTag().equals(ad.getCurrentItem())) {
				img.performClick();
				shown = ad.getCurrentItem() % 2;
			}
		}
		settle(0);
		KnowledgeInfoBean adInfo = (KnowledgeInfoBean) nextIntent(main).getSerializableExtra("info");
		// An even position leads to the first ad's item with type I, and an odd one to the second
		// ad's item with type A.
		assertEquals(shown == 0 ? "i2/I" : "a2/A", adInfo.getId() + "/" + adInfo.getType());

		root.findViewById(R.id.btn_Fashion).performClick();
		waitFor(() -> listShows(list(main), "跑鞋怎么选"));
		root.findViewById(R.id.btn_Video).performClick();
		waitFor(() -> listShows(list(main), "三分钟学会交叉步"));
		ListView l = list(main);
		tapRow(l, "三分钟学会交叉步");
		Intent next = nextIntent(main);
		assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
		KnowledgeInfoBean info = (KnowledgeInfoBean) next.getSerializableExtra("info");
		assertEquals("v1", info.getId());
		assertEquals("V", info.getType());
		// Pausing and stopping keeps this first instance from reacting while the offline run
		// starts another.
		c.pause().stop();

		// Next start without the server: the rows kept in SQLite are shown, and open as their type.
		offline(() -> {
			MainActivity again = start(MainActivity.class, new Intent());
			again.findViewById(R.id.img_Knowledge).performClick();
			settle(300);
			assertTrue(listShows(list(again), "女篮队长谈坚持"));
			again.findViewById(R.id.btn_Video).performClick();
			// Without the server the type switch ends in a toast; waiting for any toast marks that
			// the request has been handled before the cached rows are checked.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(listShows(list(again), "三分钟学会交叉步"));
			tapRow(list(again), "三分钟学会交叉步");
			assertEquals("V", ((KnowledgeInfoBean) nextIntent(again).getSerializableExtra("info")).getType());
		});
	}

	@Test
	public void pullDownBringsNewerItemsOrSaysNoneAreNew() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Knowledge).performClick();
		waitFor(() -> listShows(list(main), "专访：街舞冠军的一天"));
		DropDownListView l = (DropDownListView) list(main);
		// Calling onDropDown directly starts the refresh without a gesture. With no newer rows in
		// the store it only toasts that the list is up to date.
		l.onDropDown();
		waitFor(() -> "已经是最新的了".equals(ShadowToast.getTextOfLatestToast()));
		// This item is dated now and has type I, so it is newer than every seeded row and belongs
		// to the default list.
		server.store.insert("infos", null, "id", "i9", "type", "I", "level", 0, "title", "新人报到", "datetime", Store.now());
		l.onDropDown();
		waitFor(() -> listShows(l, "新人报到"));
		// The refresh adds the newer row without dropping the rows already shown.
		assertTrue(listShows(l, "女篮队长谈坚持"));
	}
}
