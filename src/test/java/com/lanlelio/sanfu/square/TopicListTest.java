/*
 * Follows one square page through pull-to-refresh, paging to the end, a like and a refused second
 * like, then restarts offline to check what the square saved on leaving. The activity is built
 * with a controller so the test itself drives pause and stop, which is when the save happens.
 */
package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.widget.DropDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The square's topic list, refreshed, paged, liked and cached. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TopicListTest extends SquareBase {

	@Test
	public void listRefreshesPagesLikesAndShowsTheCacheFirst() throws Exception {
		login("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = c.get();
		waitFor(() -> page(main, "t1") != null && row(page(main, "t1"), "今晚体育馆三对三") != null);
		DropDownListView list = (DropDownListView) page(main, "t1");
		screenshot(main, "square_list");

		// someone posts; a pull brings it in on top
		server.store.insert("chats", "c", "userId", "u2", "matchTypeId", "t1", "talkName", "#新#", "content", "刚发的话题",
				"fileUrl", "img/photo1.png", "videoUrl", "", "createDate", stubserver.Store.now(), "praiseCount", 0);
		list.onDropDown();
		waitFor(() -> row(list, "刚发的话题") != null);
		// Still ten topic rows after the pull: the new post comes in on top and the first page
		// stays ten long.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// the next page, then no more
		list.onBottom();
		// The second page brings three, 13 in all, and the next onBottom finds none and clears
		// hasMore.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13);
		assertNotNull(row(list, "十年前的第一个篮球"));
		list.onBottom();
		waitFor(() -> !list.isHasMore());
		assertEquals(context().getString(R.string.drop_down_list_footer_no_more_text), toast());

		// like: the count goes up on screen and on the server; a second like is refused
		row(list, "今晚体育馆三对三").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> ((TextView) row(list, "今晚体育馆三对三").findViewById(R.id.text_LikeNum)).getText().toString().equals("13"));
		// c01 is the topic 今晚体育馆三对三; its stored praiseCount must match the 13 on screen.
		assertEquals(13, stubserver.Store.num(chat("c01"), "praiseCount"));
		row(list, "今晚体育馆三对三").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		assertEquals("13", ((TextView) row(list, "今晚体育馆三对三").findViewById(R.id.text_LikeNum)).getText().toString());

		// leaving stores the columns and each page's list; the next start without the server shows them
		finishRequests();
		c.pause().stop();
		offline(() -> {
			MainActivity again = start(MainActivity.class, new Intent());
			settle(300);
			ViewGroup tabs = (ViewGroup) again.findViewById(R.id.mRadioGroup_content);
			// Five column tabs come back from the saved columns, the first being 篮球.
			assertEquals(5, tabs.getChildCount());
			assertTrue(showsText(tabs.getChildAt(0), "篮球"));
			assertNotNull(row(page(again, "t1"), "刚发的话题"));
			assertNotNull(row(page(again, "t2"), "禁区外的一脚世界波"));
			// Each page keeps its own list: t2's saved rows include no t1 topic.
			assertNull(row(page(again, "t2"), "今晚体育馆三对三"));
			// the yoga page was never shown: it has no saved list, and shows no other channel's
			tabs.getChildAt(1).performClick();
			settle(300);
			// Zero topic rows once the two extra rows are subtracted.
			assertEquals(0, page(again, "t3").getCount() - 2);
		});
	}
}
