/*
 * Checks FansSearchActivity when opened from two places: the ranking tab's title button
 * (FRAG_RANKING), which only finds hot users, and the me tab's search row (FRAG_ME), which finds
 * any app user by name or phone. search types a word and presses the confirm button; results are
 * read through the rows helper and toasts through toast.
 */
package com.lanlelio.sanfu.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.activity.ranking.FansSearchActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The fan search, hot users from the ranking tab and app users from the me tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FansSearchTest extends RankingAppTest {

	private void search(FansSearchActivity a, String word) {
		((TextView) a.findViewById(R.id.cedit_Search)).setText(word);
		a.findViewById(R.id.fans_btn_Sure).performClick();
	}

	@Test
	public void rankingSearchFindsHotUsersAndOpensTheirPage() throws Exception {
		MainActivity main = openRankingTab();
		main.findViewById(R.id.imgbtn_titlebar_right).performClick();
		Intent next = nextIntent(main);
		assertEquals(FansSearchActivity.FRAG_RANKING, next.getStringExtra("ac_type"));
		FansSearchActivity a = start(FansSearchActivity.class, next);
		ListView list = (ListView) a.findViewById(R.id.list);
		search(a, "小");
		// In ranking mode "小" finds only 小美, and tapping the row opens her visitor page with
		// userId u2.
		waitFor(() -> list.getAdapter() != null && rows(list).size() == 1);
		assertEquals("[小美]", rows(list).toString());
		screenshot(a, "fans_search");
		list.performItemClick(null, 0, 0);
		Intent visit = nextIntent(a);
		assertEquals(MeVisitorActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("u2", visit.getStringExtra("userId"));

		// users without ranked likes are not hot
		server.store.table("rankings").removeIf(r -> "u2".equals(r.get("userId")));
		search(a, "小");
		waitFor(() -> toast().equals("无搜索结果"));
		assertTrue(rows(list).isEmpty());
	}

	@Test
	public void meSearchFindsAppUsersByNameOrPhoneAndEmptySearchIsRefused() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Me).performClick();
		settle(200);
		main.findViewById(R.id.me_layout_my_search).performClick();
		Intent next = nextIntent(main);
		assertEquals(FansSearchActivity.FRAG_ME, next.getStringExtra("ac_type"));
		FansSearchActivity a = start(FansSearchActivity.class, next);
		ListView list = (ListView) a.findViewById(R.id.list);
		// A word of only spaces is refused with a toast, and no adapter is ever set.
		search(a, "   ");
		assertEquals("请输入要搜索的内容", toast());
		settle(200);
		assertEquals(null, list.getAdapter());

		// In me mode a phone number finds 莉莉 and a name finds 大卫, and a name that matches no one
		// clears the list and toasts.
		search(a, "13800000004");
		waitFor(() -> list.getAdapter() != null && rows(list).size() == 1);
		assertEquals("[莉莉]", rows(list).toString());
		search(a, "大卫");
		waitFor(() -> rows(list).toString().equals("[大卫]"));
		search(a, "路人甲");
		waitFor(() -> toast().equals("无搜索结果"));
		assertTrue(rows(list).isEmpty());
	}
}
