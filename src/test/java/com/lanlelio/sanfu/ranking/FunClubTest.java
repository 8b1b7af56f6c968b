/*
 * Tests the fan club screen opened from the ranking tab's right title button. It checks the
 * grouped list of joined and recommended clubs, and that joining or leaving moves a club between
 * the two groups. Rows are read as strings through rows, with each row's text parts separated by
 * "|", and membership is checked in the server's "backingMembers" table as well as on screen. The
 * second test covers the guest redirect to login and a join that the server already holds.
 */
package com.lanlelio.sanfu.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.ranking.FunClubActivity;
import com.lanlelio.sanfu.activity.ranking.PersonalFunClubActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

/** The fan clubs a user joined and the recommended ones; joining and leaving. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunClubTest extends RankingAppTest {

	/**
	 * Fails early if the title-bar button is not shown, then starts FunClubActivity from the
	 * intent it fired.
	 */
	private FunClubActivity openFunClubs() {
		MainActivity main = openRankingTab();
		View fans = main.findViewById(R.id.btn_titlebar_right);
		assertTrue(fans.isShown());
		fans.performClick();
		Intent next = nextIntent(main);
		assertEquals(FunClubActivity.class.getName(), next.getComponent().getClassName());
		return start(FunClubActivity.class, next);
	}

	/** Taps join or leave on the row that shows the club's name. */
	private void tapJoinOrLeave(ListView list, String club) {
		// Builds each row view fresh with a null convertView and clicks the join or quit icon on
		// the first row whose text, read through rows, starts with the club name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (rows(list).get(i).startsWith(club)) {
				row.findViewById(R.id.funclub_item_iv_join_quit).performClick();
				return;
			}
		}
		throw new AssertionError(club + " not shown");
	}

	/** Whether a row starting so is listed, and above the recommended ones. */
	private static boolean joined(ListView list, String row) {
		int at = -1;
		for (int i = 0; i < rows(list).size(); i++) {
			// Keeps the last index whose row starts with the text, so a later match wins; -1 means
			// no match.
			at = rows(list).get(i).startsWith(row) ? i : at;
		}
		// indexOf gives -1 when the "推荐的粉丝团" header is missing, which makes the result false.
		return at >= 0 && at < rows(list).indexOf("推荐的粉丝团");
	}

	private static String names(ListView list) {
		// Keeps only the part before the first "|", which gives the club names and the two headers
		// in list order.
		return rows(list).stream().map(r -> r.split("\\|")[0]).collect(java.util.stream.Collectors.toList()).toString();
	}

	/**
	 * Scans the club's member rows for the user id; calling equals on userId means a null value in
	 * a row is simply no match.
	 */
	private boolean member(String backingId, String userId) {
		for (Map<String, Object> m : server.store.where("backingMembers", "backingId", backingId)) {
			if (userId.equals(m.get("userId"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void joiningMovesAClubToJoinedAndLeavingMovesItBack() throws Exception {
		// The seed's "-5h" topic falls on yesterday before 05:00, so it is dated now.
		server.store.where("backingChats", "id", "bc3").get(0).put("date", Store.now());
		login("13800000001", "123456");
		FunClubActivity clubs = openFunClubs();
		ListView list = (ListView) clubs.findViewById(R.id.funclub_list);
		waitFor(() -> list.getAdapter() != null);
		// Each club row reads name, member count and today's topic count; the exact string pins
		// both the grouping and the order.
		assertEquals("[我加入的, 小美粉丝团|后援会人数：|2|今日话题：|1, 大卫后援会|后援会人数：|1|今日话题：|0, 推荐的粉丝团, "
				+ "莉莉瑜伽团|后援会人数：|1|今日话题：|0]", rows(list).toString());
		screenshot(clubs, "fun_clubs");

		tapJoinOrLeave(list, "莉莉瑜伽团");
		// Joining moves the club above the recommended header and raises its member count from 1
		// to 2, while the list keeps five rows.
		waitFor(() -> joined(list, "莉莉瑜伽团|后援会人数：|2"));
		assertEquals(5, rows(list).size());
		assertTrue(member("k3", "u1"));

		tapJoinOrLeave(list, "小美粉丝团");
		// Leaving moves the club under the recommended header with its count dropped from 2 to 1,
		// and the newly joined club now heads the joined group.
		waitFor(() -> names(list).equals("[我加入的, 莉莉瑜伽团, 大卫后援会, 推荐的粉丝团, 小美粉丝团]"));
		assertTrue(rows(list).get(4).startsWith("小美粉丝团|后援会人数：|1"));
		assertTrue(!member("k1", "u1"));

		// a club's row opens it
		list.performItemClick(null, 2, 0);
		Intent club = nextIntent(clubs);
		assertEquals(PersonalFunClubActivity.class.getName(), club.getComponent().getClassName());
		assertEquals("k2", club.getStringExtra("fdId"));
		assertEquals("大卫后援会", club.getStringExtra("fdName"));
	}

	@Test
	public void fanClubsNeedLoginAndTheServerDecidesMembership() {
		MainActivity main = openRankingTab();
		main.findViewById(R.id.btn_titlebar_right).performClick();
		FunClubActivity clubs = start(FunClubActivity.class, nextIntent(main));
		// A guest gets the login toast and is sent to LoginActivity; the agreement button still
		// works and asks for the "fans" page.
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), nextIntent(clubs).getComponent().getClassName());
		clubs.findViewById(R.id.btn_Agreement).performClick();
		assertEquals("fans", nextIntent(clubs).getStringExtra("who"));

		// a join that the server refuses (already a member, joined elsewhere meanwhile) leaves the server's lists
		login("13800000002", "123456");
		clubs = openFunClubs();
		ListView list = (ListView) clubs.findViewById(R.id.funclub_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("[我加入的, 莉莉瑜伽团|后援会人数：|1|今日话题：|0, 推荐的粉丝团, 大卫后援会|后援会人数：|1|今日话题：|0]",
				rows(list).toString());
		// Adds u2's membership of k2 directly in the store, so the screen still lists that club as
		// recommended when join is tapped.
		server.store.insert("backingMembers", null, "backingId", "k2", "userId", "u2", "date", "2026-01-01 00:00:00");
		tapJoinOrLeave(list, "大卫后援会");
		// The list then shows the club as joined with two members, and the table still holds a
		// single u2 row for k2.
		waitFor(() -> joined(list, "大卫后援会|后援会人数：|2"));
		assertEquals(1, server.store.where("backingMembers", "userId", "u2").stream()
				.filter(m -> "k2".equals(m.get("backingId"))).count());
	}
}
