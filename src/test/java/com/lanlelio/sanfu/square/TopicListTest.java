package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.widget.DropDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 7: the square's topic list, refreshed, paged, liked and cached. */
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
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// the next page, then no more
		list.onBottom();
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13);
		assertNotNull(row(list, "十年前的第一个篮球"));
		list.onBottom();
		waitFor(() -> !list.isHasMore());
		assertEquals(context().getString(R.string.drop_down_list_footer_no_more_text), toast());

		// like: the count goes up on screen and on the server; a second like is refused
		row(list, "今晚体育馆三对三").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> ((TextView) row(list, "今晚体育馆三对三").findViewById(R.id.text_LikeNum)).getText().toString().equals("13"));
		assertEquals(13, stubserver.Store.num(chat("c01"), "praiseCount"));
		row(list, "今晚体育馆三对三").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		assertEquals("13", ((TextView) row(list, "今晚体育馆三对三").findViewById(R.id.text_LikeNum)).getText().toString());

		// leaving stores the list; the next start shows it before the network answers
		c.pause().stop();
		MainActivity again = start(MainActivity.class, new Intent());
		waitFor(() -> page(again, "t2") != null && row(page(again, "t2"), "禁区外的一脚世界波") != null);
		View tabs = again.findViewById(R.id.mRadioGroup_content);
		// the lists of the pages shown so far have come (each answer is stored as the cache)
		finishRequests();
		synchronized (server.store) {
			((ViewGroup) tabs).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// one cache for the square, holding the list stored last (the football page's)
			assertNotNull(row(page(again, "t3"), "禁区外的一脚世界波"));
		}
		waitFor(() -> row(page(again, "t3"), "拜日式十二遍") != null);
		assertEquals(1, page(again, "t3").getCount() - 2);
	}
}
