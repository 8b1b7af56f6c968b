/*
 * Checks the entries list of the match tab and of one's own entries screen. The entries are
 * counted through the adapter, and the ranking icons through the laid-out rows. addEntry puts
 * extra rematch rows in the store before the tab is opened, so paging, load-more, pull-to-refresh
 * and the series tabs can be checked by count. The footer is clicked to load more, and a drag on
 * the list refreshes it.
 */
package com.lanlelio.sanfu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.activity.me.MyShowMatchActivity;
import com.lanlelio.sanfu.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Entries as a waterfall list with pull-to-refresh, load more and the series tabs; one's own entries. */
public class WaterfallTest extends MatchAppTest {

	private int entries(View page) {
		// The adapter reports one row more than there are entries, so one is taken off.
		return ((XListView) page.findViewById(R.id.xlist)).getAdapter().getCount() - 1;
	}

	/**
	 * The footer content's parent is the clickable footer that asks for the next page.
	 */
	private View footer(View page) {
		return (View) page.findViewById(R.id.xlistview_footer_content).getParent();
	}

	/**
	 * good sets the vote count and the id and scene suffix, so good = 1 shows the scene ending in
	 * 1; every added row belongs to u3 and has one image.
	 */
	private void addEntry(String matchId, String seriesId, int good) {
		List<Object> images = new ArrayList<Object>();
		images.add(Store.obj("id", "x" + good, "url", "img/photo1.png", "good", good));
		server.store.insert("rematches", "r", "matchId", matchId, "userId", "u3", "seriesId", seriesId, "scene", "练习" + good,
				"isVideo", "0", "good", good, "images", images);
	}

	/**
	 * Only rows that are laid out are counted; rows without the icon, such as the footer, give
	 * null and are skipped.
	 */
	private int rankIcons(View page) {
		int n = 0;
		ViewGroup list = (ViewGroup) page.findViewById(R.id.xlist);
		for (int k = 0; k < list.getChildCount(); k++) {
			View icon = list.getChildAt(k).findViewById(R.id.img_ranking_match);
			n += icon != null && icon.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pagesOfTenLoadMoreRefreshAndSeriesTabs() {
		// Even vote counts go to BOY and odd ones to GIRL: 4 boy and 5 girl rows. With the m1 rows
		// already stored, there are 12 in all, and pages hold 10.
		for (int good = 1; good <= 9; good++) {
			addEntry("m1", good % 2 == 0 ? BOY : GIRL, good);
		}
		MainActivity main = matchTab();
		View page = page(main, 0);
		waitFor(() -> entries(page) == 10);
		settle(50);
		// Three rows on the first page show the ranking icon.
		assertEquals(3, rankIcons(page));
		// The one-vote entry isn't among the first ten; load-more brings the last two rows,
		// including it.
		assertFalse(showsText(page, "情　景：练习1"));
		footer(page).performClick();
		waitFor(() -> entries(page) == 12);
		assertTrue(showsText(page, "情　景：练习1"));
		// The toast count is taken first, so the wait can tell when the empty third load has shown
		// its toast; after it the footer is hidden and the count stays 12.
		int shown = ShadowToast.shownToastCount();
		footer(page).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("没有更多内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.xlistview_footer_content).getVisibility());
		assertEquals(12, entries(page));

		addEntry("m1", BOY, 99);
		// Dragging 400 px down refreshes the list, so the new entry shows and the list goes back
		// to one page of 10 rows.
		drag(page.findViewById(R.id.xlist), 20, 400);
		waitFor(() -> showsText(page, "情　景：练习99"));
		assertEquals(10, entries(page));

		page.findViewById(R.id.btn_BoyIndex).performClick();
		// The boy tab has 6 rows (5 added with the 99-vote one, plus 1 stored) and no ranking
		// icons; the girl tab has 7 (5 added plus 2 stored).
		waitFor(() -> entries(page) == 6);
		assertTrue(showsText(page, "参赛者：阿飞") && !showsText(page, "参赛者：小美"));
		assertEquals(0, rankIcons(page));
		page.findViewById(R.id.btn_GirlIndex).performClick();
		waitFor(() -> entries(page) == 7);
		assertTrue(showsText(page, "参赛者：小美") && !showsText(page, "参赛者：阿飞"));
		page.findViewById(R.id.btn_AllIndex).performClick();
		waitFor(() -> entries(page) == 10);
	}

	@Test
	public void onesOwnEntriesAndFinals() {
		login("13800000003", "abc123");
		// The own entries screen lists the user's single rematch entry; its finals button switches
		// to the single finals entry, which opens finals info with f1 and m3.
		MyShowMatchActivity mine = start(MyShowMatchActivity.class, new Intent().putExtra("name", "大卫"));
		View content = mine.findViewById(R.id.layout_MatchContent);
		waitFor(() -> showsText(content, "参赛者：大卫"));
		assertEquals(1, entries(content));
		assertTrue(showsText(content, "情　景：健身房"));

		mine.findViewById(R.id.btn_Finals).performClick();
		waitFor(() -> showsText(content, "情　景：男子组"));
		assertEquals(1, entries(content));
		tapEntry(content, "参赛者：大卫");
		Intent fin = nextIntent(mine);
		assertEquals(MatchFinalsInfoActivity.class.getName(), fin.getComponent().getClassName());
		assertEquals("f1", fin.getStringExtra("id"));
		assertEquals("m3", fin.getStringExtra("fdMatchTypeId"));

		// A new screen opens on the rematch list again even though the last one was left on
		// finals, and it can switch to finals again.
		MyShowMatchActivity again = start(MyShowMatchActivity.class, new Intent().putExtra("name", "大卫"));
		View list = again.findViewById(R.id.layout_MatchContent);
		waitFor(() -> showsText(list, "情　景：健身房"));
		again.findViewById(R.id.btn_Finals).performClick();
		waitFor(() -> showsText(list, "情　景：男子组"));
	}
}
