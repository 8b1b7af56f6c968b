/*
 * Checks the page of a four-person PK that is already under way, driving it through the same
 * server store that later assertions read. pkUnderWay creates the PK directly on the store, open
 * starts the page and waits until it has either loaded or toasted, and ad waits for the ad pager
 * before handing back its first page. The first test covers a logged-in user: the players' names
 * and records, one like, the countdown, and an ad click that is counted. The second test covers
 * the refusals: an unknown group, a user who is not logged in, a second like, and a PK more than a
 * day old that shows its result.
 */
package com.lanlelio.sanfu.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The page of a four-person PK under way: players, likes, countdown, result and the ad. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourPeoplePkTest extends AppTest {

	/** Another user's shake has started a PK of c01, c02, c04 and p01. */
	private String pkUnderWay() {
		// Calls the store's "startChatGroupPk" method with the four chat ids joined by commas and
		// "u1", and keeps only the returned "fdGroupId", so the PK exists before any page is
		// opened.
		return Store.str(StubServer.METHODS.get("startChatGroupPk").call(server.store, Arrays.asList("c01,c02,c04,p01", "u1")),
				"fdGroupId");
	}

	/** Opens the PK page as the topic list's PK button does for a topic in a PK. */
	private FourPeoplePKingActivity open(String group) {
		// Clears earlier toasts so the wait below can only end on a toast raised by this page.
		ShadowToast.reset();
		FourPeoplePKingActivity a = start(FourPeoplePKingActivity.class, new Intent().putExtra("fdGroupId", group));
		// Either outcome ends the wait: a toast when loading fails, or the fourth player's name
		// once the data is on screen.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || text(a, R.id.text_Username_fourth).equals("阿杰"));
		return a;
	}

	private static String text(FourPeoplePKingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private View ad(FourPeoplePKingActivity a) {
		// The progress bar going GONE marks the load as done, and the short settle lets the pager
		// lay out its child, so only the first ad page is returned.
		waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == ProgressBar.GONE);
		settle(200);
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.autoviewpager_ad);
		return pager.getChildAt(0);
	}

	@Test
	public void playersLikesCountdownAndAd() throws Exception {
		String group = pkUnderWay();
		login("13800000003", "abc123");
		FourPeoplePKingActivity pk = open(group);
		assertEquals("阿飞", text(pk, R.id.text_Username_first));
		assertEquals("小美", text(pk, R.id.text_Username_second));
		assertEquals("胜：3", text(pk, R.id.text_UserWin_first));
		assertEquals("负：1", text(pk, R.id.text_UserLose_first));
		assertEquals("0", text(pk, R.id.pk_like_count_second));
		// Just after the PK starts, about 23.5x is left on the countdown; the unescaped dot
		// matches any character, so "23:59" passes as well as "23.59".
		assertTrue(text(pk, R.id.pk_text_timeCount).matches("23.5\\d"));

		pk.findViewById(R.id.pk_like_count_second).performClick();
		waitFor(() -> text(pk, R.id.pk_like_count_second).equals("1"));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The like is also stored on the server, as exactly one pkVotes row for c02.
		assertEquals(1, server.store.where("pkVotes", "chatId", "c02").size());

		View ad = ad(pk);
		assertTrue(showsText(ad, "点击：2"));
		screenshot(pk, "pk_four_people");
		ad.findViewById(R.id.adImg).performClick();
		// The ad showed "点击：2" before the tap, so a count of 3 means the logged-in click was
		// recorded.
		waitFor(() -> Store.num(server.store.find("ads", "id", "ap1"), "count") == 3);
		Intent web = nextIntent(pk);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().contains("WeiXinAction!toAgreement"));
		waitFor(() -> showsText(ad(pk), "点击：3"));
		// The view is recorded for u3, the account that logged in at the start of the test.
		assertEquals("u3", server.store.find("adViews", "adId", "ap1").get("userId"));
	}

	@Test
	public void refusedLikesAndTheResult() {
		String group = pkUnderWay();
		// "g404" is not a PK group, so the page toasts and a tap on a player's head starts
		// nothing.
		FourPeoplePKingActivity gone = open("g404");
		assertEquals("该PK不存在", ShadowToast.getTextOfLatestToast());
		gone.findViewById(R.id.cimg_UserHead_first).performClick();
		assertNull(nextIntent(gone));

		// not logged in: no like, the ad opens without being counted
		FourPeoplePKingActivity pk = open(group);
		// No one has logged in yet, so the like is turned into a login prompt and the ad click
		// below leaves the count at 2.
		pk.findViewById(R.id.pk_like_count_first).performClick();
		assertEquals(context().getString(R.string.toast_please_login), ShadowToast.getTextOfLatestToast());
		assertEquals("com.lanlelio.sanfu.activity.login.LoginActivity", nextIntent(pk).getComponent().getClassName());
		ad(pk).findViewById(R.id.adImg).performClick();
		settle(300);
		assertEquals(Intent.ACTION_VIEW, nextIntent(pk).getAction());
		assertEquals(2, Store.num(server.store.find("ads", "id", "ap1"), "count"));

		// one like per user and player
		login("13800000004", "abc123");
		FourPeoplePKingActivity mine = open(group);
		mine.findViewById(R.id.pk_like_count_fourth).performClick();
		waitFor(() -> text(mine, R.id.pk_like_count_fourth).equals("1"));
		// A second like on the same player by the same user is refused with a toast and is not
		// counted.
		mine.findViewById(R.id.pk_like_count_fourth).performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

		// a day later the PK is over: p01 won, the others lost, no more likes
		Map<String, Object> row = server.store.find("pks", "id", group);
		// Moves the start back 25 × 3600 × 1000 = 90,000,000 ms, which is more than a day, so the
		// reopened page treats the PK as over.
		row.put("date", Store.date(System.currentTimeMillis() - 25 * 3600 * 1000L));
		FourPeoplePKingActivity over = open(group);
		// Once the PK is settled the records change: the fourth player (p01) now shows two wins,
		// and the first player's losses go from 1 to 2.
		assertEquals("胜：2", text(over, R.id.text_UserWin_fourth));
		assertEquals("负：2", text(over, R.id.text_UserLose_first));
		assertEquals("负：1", text(over, R.id.text_UserLose_second));
		// An ended PK shows an empty countdown instead of the time left.
		assertEquals("", text(over, R.id.pk_text_timeCount));
		over.findViewById(R.id.pk_like_count_first).performClick();
		waitFor(() -> "PK已结束".equals(ShadowToast.getTextOfLatestToast()));
	}
}
