/*
 * Checks the ranking tab against the server's ranking data: today's top list, the quarter's list,
 * each viewer's own votes and place, the ad banner and the share entry. Tests switch a page to its
 * quarter list through ranking_topthirth_click_layout and read rows with top, which keeps only
 * rank, name and likes. Store rows are edited mid-test to show that a pull reloads the data. The
 * last test stops the activity so that the quarter list is written to SQLite, then reopens the tab
 * offline and reads those rows back.
 */
package com.lanlelio.sanfu.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.ranking.PersonalFunClubActivity;
import com.lanlelio.sanfu.activity.ranking.RankingSingleActivity;
import com.lanlelio.sanfu.db.CacheRankingDataBase;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;
import com.lanlelio.sanfu.fragment.ranking.RankingFragmentOne;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Today's top ten and the quarter's top thirty of a match type, the ad banner, the share entry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest extends RankingAppTest {

	/** Rank, name and likes of each row, as the list shows them. */
	private static List<String> top(ListView list) {
		// The cast expects header and footer views on the list; each row becomes rank, name and
		// likes joined by spaces, e.g. rank 1 with 8 likes gives "1 <name> 8".
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			rows.add(text(v, R.id.ranking_top_item_rank) + " " + text(v, R.id.ranking_top_item_name) + " "
					+ text(v, R.id.ranking_top_item_praise));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	/** The page's list once it shows rows. */
	private ListView list(RankingFragmentOne page, int id) {
		// Ready means the view exists, the adapter is set and at least one row shows; the list is
		// looked up again afterwards because the lambda's local is gone.
		waitFor(() -> {
			ListView l = (ListView) page.getView().findViewById(id);
			return l != null && l.getAdapter() != null && !top(l).isEmpty();
		});
		return (ListView) page.getView().findViewById(id);
	}

	private static String count(RankingFragmentOne page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void rankingTabShowsTheServersRanksAndOpensAFanClub() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openRankingTab();
		RankingFragmentOne page = page(main, "t1");
		ListView ten = list(page, R.id.top_ten_dropdownlv);
		assertEquals("[1 小美 8, 2 阿飞 5, 3 大卫 2]", top(ten).toString());
		assertEquals("我的票数：5，排名：2", count(page, R.id.ranking_myself_count_ten));
		// the ad banner of the ranking place, both ads of basketball
		waitFor(() -> page.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertNotNull(((android.support.v4.view.ViewPager) page.getView().findViewById(R.id.autoviewpager_ad)).getAdapter());
		settle(300);
		assertTrue(showsText(main.getWindow().getDecorView(), "小美"));
		screenshot(main, "ranking_top_ten");

		// likes that arrive later change the order on the next pull
		for (Map<String, Object> r : server.store.where("rankings", "userId", "u3")) {
			if ("t1".equals(r.get("matchTypeId"))) {
				r.put("today", 12);
			}
		}
		((com.lanlelio.sanfu.widget.DropDownListView) ten).onDropDown();
		waitFor(() -> top(ten).get(0).equals("1 大卫 12"));

		page.getView().findViewById(R.id.ranking_topthirth_click_layout).performClick();
		ListView thirty = list(page, R.id.top_thirth_dropdownlv);
		assertEquals("[1 大卫 50, 2 阿飞 40, 3 小美 35, 4 莉莉 12]", top(thirty).toString());
		assertEquals("我的票数：40，排名：2", count(page, R.id.ranking_myself_count_third));
		screenshot(main, "ranking_top_thirty");

		// a row opens that person's fan club: u1 is in 小美's club
		thirty.performItemClick(null, 3, 0);
		// Position 3 counts the header, so it is the third row; peek waits without taking the
		// intent off the queue, leaving it for nextIntent.
		waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		Intent club = nextIntent(main);
		assertEquals(PersonalFunClubActivity.class.getName(), club.getComponent().getClassName());
		assertEquals("k1", club.getStringExtra("fdId"));
		assertEquals("小美粉丝团", club.getStringExtra("fdName"));
	}

	private static View shareEntry(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("ranking").getView().findViewById(R.id.suspension_img);
	}

	@Test
	public void clubsNeedLoginAndAFollowAndTheShareEntryNeedsLogin() {
		MainActivity main = openRankingTab();
		RankingFragmentOne page = page(main, "t1");
		// logged out: the share entry and the quarter list's clubs send to login
		shareEntry(main).performClick();
		// A guest tapping the share entry gets a toast and a login screen rather than the share
		// sheet.
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
		page.getView().findViewById(R.id.ranking_topthirth_click_layout).performClick();
		ListView thirty = list(page, R.id.top_thirth_dropdownlv);
		thirty.performItemClick(null, 1, 0);
		assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
		// today's list opens a club without login, and says so when the person has none
		ListView ten = list(page, R.id.top_ten_dropdownlv);
		// Position 2 is the second row of today's list; that person has no club, so only a toast
		// follows.
		ten.performItemClick(null, 2, 0);
		waitFor(() -> toast().equals("该用户还没有粉丝团"));

		login("13800000004", "abc123");
		main = openRankingTab();
		page = page(main, "t1");
		// u4 neither follows 大卫 nor is in his club
		page.getView().findViewById(R.id.ranking_topthirth_click_layout).performClick();
		ListView q = list(page, R.id.top_thirth_dropdownlv);
		assertEquals("我的票数：12，排名：4", count(page, R.id.ranking_myself_count_third));
		// Position 1 is the first row, u3, whom u4 neither follows nor has joined, so the tap is
		// refused by toast and starts nothing.
		q.performItemClick(null, 1, 0);
		waitFor(() -> toast().startsWith("你还没关注该用户"));
		assertEquals(null, nextIntent(main));

		shareEntry(main).performClick();
		Intent share = nextIntent(main);
		assertEquals(ShareActivityDialog.class.getName(), share.getComponent().getClassName());
		// The share URL ends with the viewer's own id as fdAttentionUserId, and the extras name
		// match type t1 and share type 2.
		assertTrue(share.getStringExtra("url").endsWith("WeiXinAction!toMyVote.action?fdAttentionUserId=u4"));
		assertEquals("t1", share.getStringExtra("id"));
		assertEquals("2", share.getStringExtra("type"));
		assertTrue(share.getBooleanExtra("isRankingVote", false));
		// sharing to WeChat moments is logged for this match type
		ShareActivityDialog sheet = start(ShareActivityDialog.class, share);
		sheet.findViewById(R.id.text_BtnWeixin).performClick();
		// The WeChat tap writes a share log with type 2, target t1 and user u4.
		waitFor(() -> server.store.table("shareLogs").stream().anyMatch(r -> "2".equals(r.get("type"))
				&& "t1".equals(r.get("targetId")) && "u4".equals(r.get("userId"))));
	}

	/** A big type's column on the ranking tab lists its match types (RankingFragmentTwo); a row opens that type's ranking. */
	@Test
	public void aTypesOwnRankingPageFromTheTypeList() {
		MainActivity main = openRankingTab();
		// Position 1 below counts the header, so it opens the first match type.
		ListView types = bigTypePage(main, "ranking", "球类");
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
		types.performItemClick(null, 1, 0);
		RankingSingleActivity single = start(RankingSingleActivity.class, nextIntent(main));
		assertEquals("篮球", ((TextView) single.findViewById(R.id.title)).getText().toString());
		ListView ten = (ListView) single.findViewById(R.id.top_ten_dropdownlv);
		waitFor(() -> ten.getAdapter() != null && top(ten).size() == 3);
		assertEquals("[1 小美 8, 2 阿飞 5, 3 大卫 2]", top(ten).toString());
		// the banner shows the ranking place's ads and keeps them for when there is no network
		waitFor(() -> single.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// The two ads of the ranking place are also written to cache_ranking_ad, for showing
		// without a network.
		SQLiteDatabase db = new CacheRankingDataBase(context()).getReadableDatabase();
		Cursor cursor = db.query("cache_ranking_ad", new String[] { "adUrl" }, null, null, null, null, "_id asc");
		assertEquals(2, cursor.getCount());
		cursor.close();
		db.close();
	}

	@Test
	public void quarterListIsCachedAndShownWhenTheServerCannotBeReached() throws Exception {
		login("13800000001", "123456");
		// Built through a controller so the test can pause and stop the activity, which writes the
		// quarter list to cache_ranking_top50 in the order shown.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.img_RankingList).performClick();
		settle(300);
		RankingFragmentOne page = page(main, "t1");
		page.getView().findViewById(R.id.ranking_topthirth_click_layout).performClick();
		ListView thirty = list(page, R.id.top_thirth_dropdownlv);
		c.pause().stop();
		SQLiteDatabase db = new CacheRankingDataBase(context()).getReadableDatabase();
		Cursor cursor = db.query("cache_ranking_top50", new String[] { "name" }, null, null, null, null, "_id asc");
		List<String> cached = new ArrayList<String>();
		while (cursor.moveToNext()) {
			cached.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		assertEquals("[大卫, 阿飞, 小美, 莉莉]", cached.toString());

		main = openRankingTab();
		RankingFragmentOne shown = page(main, "t1");
		// With the server out of reach, the quarter list shows a connection toast and the cached
		// rows, with the same ranks and likes as before.
		offline(() -> {
			shown.getView().findViewById(R.id.ranking_topthirth_click_layout).performClick();
			ListView offline = list(shown, R.id.top_thirth_dropdownlv);
			waitFor(() -> toast().equals("连接服务器失败"));
			assertEquals("[1 大卫 50, 2 阿飞 40, 3 小美 35, 4 莉莉 12]", top(offline).toString());
		});
	}
}
