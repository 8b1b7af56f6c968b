/*
 * Covers knowledge search and the favourites list reached from the search screen. Each screen is
 * opened by clicking in the previous activity and starting the intent it fired, and list contents
 * are read through helpers such as listShows and tapRow. The first test searches, opens a result,
 * and favourites it; it then sees the item added to the favourites list and later removed. The
 * second test checks the search input rules and the favourites link hidden from guests. It also
 * checks favourites paging after twelve rows are inserted straight into the server's "favorites"
 * table.
 */
package com.lanlelio.sanfu.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeCollectActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeSearchActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class KnowledgeSearchTest extends KnowledgeScreens {

	/**
	 * Reaches the search screen from the knowledge tab's right title-bar button on a new
	 * MainActivity, so each call returns a new search activity.
	 */
	private KnowledgeSearchActivity openSearch() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Knowledge).performClick();
		settle(100);
		main.findViewById(R.id.imgbtn_titlebar_right).performClick();
		return start(KnowledgeSearchActivity.class, nextIntent(main));
	}

	private void search(KnowledgeSearchActivity s, String text) {
		((TextView) s.findViewById(R.id.cedit_Search)).setText(text);
		s.findViewById(R.id.btn_Sure).performClick();
	}

	private KnowledgeCollectActivity openCollect(KnowledgeSearchActivity s) {
		s.findViewById(R.id.text_MyCollect).performClick();
		return start(KnowledgeCollectActivity.class, nextIntent(s));
	}

	/**
	 * On the favourites screen the list has the id dropDownListView, and its footer holds the
	 * load-more button.
	 */
	private static ListView list(KnowledgeCollectActivity c) {
		return (ListView) c.findViewById(R.id.dropDownListView);
	}

	@Test
	public void searchOpensPageWhoseFavouriteShowsInMyFavourites() throws Exception {
		login("13800000001", "123456");
		KnowledgeSearchActivity s = openSearch();
		search(s, "街舞");
		ListView l = (ListView) s.findViewById(R.id.list);
		// Search results arrive asynchronously, so the test polls until the adapter exists and
		// holds exactly one row for this query.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		assertTrue(listShows(l, "专访：街舞冠军的一天"));
		tapRow(l, "专访：街舞冠军的一天");
		KnowledgeContentActivity a = start(KnowledgeContentActivity.class, nextIntent(s));
		// The content page receives the tapped item as a serialized KnowledgeInfoBean under
		// "info", and its id is the seeded item i1.
		assertEquals("i1", ((KnowledgeInfoBean) a.getIntent().getSerializableExtra("info")).getId());
		assertEquals("名人", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// collect toggles the favourite: this call adds it and the later call removes it, each
		// confirmed by its own toast.
		collect(a);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		KnowledgeCollectActivity c = openCollect(s);
		waitFor(() -> listShows(list(c), "专访：街舞冠军的一天"));
		// A favourite the user had before this test is listed too.
		assertTrue(listShows(list(c), "女篮队长谈坚持"));
		tapRow(list(c), "专访：街舞冠军的一天");
		KnowledgeContentActivity again = start(KnowledgeContentActivity.class, nextIntent(c));
		assertEquals("i1", ((KnowledgeInfoBean) again.getIntent().getSerializableExtra("info")).getId());
		collect(again);
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// A new favourites screen is opened after the removal, so the list is loaded again.
		KnowledgeCollectActivity after = openCollect(s);
		waitFor(() -> listShows(list(after), "女篮队长谈坚持"));
		assertFalse(listShows(list(after), "专访：街舞冠军的一天"));
	}

	@Test
	public void searchRulesAndFavouritePaging() {
		KnowledgeSearchActivity guest = openSearch();
		assertEquals(View.GONE, guest.findViewById(R.id.text_MyCollect).getVisibility());
		// Blank input made of two spaces is refused with an immediate toast.
		search(guest, "  ");
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		search(guest, "视频");
		ListView l = (ListView) guest.findViewById(R.id.list);
		// "视频" matches two items and "冰球" none; when there are no results, a toast appears and the
		// list ends with zero rows.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		search(guest, "冰球");
		waitFor(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, l.getAdapter().getCount());

		// 大卫 has none yet, then twelve: pages of ten, newest first, then the end
		login("13800000003", "abc123");
		KnowledgeCollectActivity none = openCollect(openSearch());
		waitFor(() -> "您还没任何收藏".equals(ShadowToast.getTextOfLatestToast()));
		for (int k = 0; k < 12; k++) {
			// k % 9 cycles through the first nine rows of "infos", so three items are favourited
			// twice; each row is dated k+1 minutes ago, which makes k=0 the newest.
			Map<String, Object> i = server.store.table("infos").get(k % 9);
			server.store.insert("favorites", null, "userId", "u3", "infoId", Store.str(i, "id"), "date",
					Store.date(System.currentTimeMillis() - (k + 1) * 60000L));
		}
		KnowledgeCollectActivity c = openCollect(openSearch());
		// A count of 11 is ten items plus the footer, so a page holds ten; after one click on
		// more, 13 means all twelve plus the footer.
		waitFor(() -> list(c).getAdapter() != null && list(c).getAdapter().getCount() == 11);
		Button more = (Button) c.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		waitFor(() -> list(c).getAdapter().getCount() == 13);
		// one row reused for every item, articles ("A", no reply count) among others, shows what a new row shows
		ListAdapter rows = list(c).getAdapter();
		View row = null;
		for (int p = 0; p < rows.getCount(); p++) {
			if (rows.getItemViewType(p) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				// Passing the previous row as convertView exercises view reuse; each reused row
				// must show the reply layout with the same visibility as a freshly built row for
				// that position.
				row = rows.getView(p, row, list(c));
				assertEquals(rows.getView(p, null, list(c)).findViewById(R.id.layout_Reply).getVisibility(),
						row.findViewById(R.id.layout_Reply).getVisibility());
			}
		}
		// With all twelve shown, another tap reports that there is no more content.
		more.performClick();
		waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
		// The empty favourites screen started no activity.
		assertNull(nextIntent(none));
	}
}
