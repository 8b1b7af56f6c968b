/*
 * Follows a contestant from the match tab to their personal rank, then to the match's ranking list
 * with its boy and girl tabs, and checks the rank screen's edge cases. It also covers the
 * contestant search, which a guest can't reach. Each screen is started from the intent the one
 * before recorded, and the values come from the store's votes. Field reads go through text and
 * listShows, which look only at the ranking list.
 */
package com.lanlelio.sanfu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.AccostFollowActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchRankingActivity;
import com.lanlelio.sanfu.activity.match.MatchSearchActivity;
import com.lanlelio.sanfu.activity.match.PersonRankingActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;

import org.junit.Test;

/** A person's rank and a match's rankings by the boy and girl tabs; searching contestants. */
public class RankingSearchTest extends MatchAppTest {

	/**
	 * The cast throws ClassCastException if the id names a view that isn't a TextView.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean listShows(Activity a, String text) {
		return showsText(a.findViewById(R.id.list_dropdownlv), text);
	}

	@Test
	public void personRankThenMatchRankingByBoyAndGirlTabs() {
		login("13800000004", "abc123");
		MainActivity main = matchTab();
		// The entry tapped on page 0 decides which person and match the rank screens show.
		tapEntry(page(main, 0), "参赛者：莉莉");
		ContestantsInfoActivity c = start(ContestantsInfoActivity.class, nextIntent(main));
		waitFor(() -> "莉莉".equals(text(c, R.id.match_info_username)));
		c.findViewById(R.id.btn_titlebar_right).performClick();
		PersonRankingActivity p = start(PersonRankingActivity.class, nextIntent(c));
		waitFor(() -> "街舞大赛·春季赛".equals(text(p, R.id.title)));
		// The store gives this entry 12 votes and second place; the gap line shows the 33 votes it
		// trails first place by.
		assertEquals("12", text(p, R.id.person_ranking_textview_like));
		assertEquals("第2名", text(p, R.id.person_ranking_place));
		assertEquals("距离第1名还差33票", text(p, R.id.person_ranking_before_place));

		p.findViewById(R.id.match_ranking_btn).performClick();
		MatchRankingActivity r = start(MatchRankingActivity.class, nextIntent(p));
		waitFor(() -> listShows(r, "阿飞"));
		assertEquals("街舞大赛·春季赛", text(r, R.id.title));
		// The ranking opens on the boy tab, so a girl contestant isn't listed until the girl tab
		// is picked.
		assertTrue(!listShows(r, "小美"));
		r.findViewById(R.id.list_girl_layout).performClick();
		waitFor(() -> listShows(r, "小美") && listShows(r, "莉莉"));
		assertTrue(!listShows(r, "阿飞"));
		ListView list = (ListView) r.findViewById(R.id.list_dropdownlv);
		// getChildAt(getHeaderViewsCount()) is the first data row after the list's headers; it
		// must show 45 votes.
		assertTrue(showsText(list.getChildAt(list.getHeaderViewsCount()), "45"));
		r.findViewById(R.id.list_boy_layout).performClick();
		settle(100);
		assertTrue(listShows(r, "阿飞"));
	}

	@Test
	public void finalRanksAndRankRules() {
		login("13800000003", "abc123");
		// Opened directly with final id f1 and match type m3, as a finals entry would open it.
		MatchFinalsInfoActivity f = start(MatchFinalsInfoActivity.class, new Intent().putExtra("id", "f1").putExtra("fdMatchTypeId", "m3"));
		waitFor(() -> "大卫".equals(text(f, R.id.finals_info_username)));
		f.findViewById(R.id.btn_titlebar_right).performClick();
		PersonRankingActivity p = start(PersonRankingActivity.class, nextIntent(f));
		waitFor(() -> "第1名".equals(text(p, R.id.person_ranking_place)));
		assertEquals("66", text(p, R.id.person_ranking_textview_like));
		// At first place there is nobody to catch up to, so the gap line is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.person_ranking_before_place).getVisibility());
		p.findViewById(R.id.match_ranking_btn).performClick();
		MatchRankingActivity r = start(MatchRankingActivity.class, nextIntent(p));
		waitFor(() -> listShows(r, "大卫"));
		assertEquals("健身视频赛·第一季", text(r, R.id.title));

		// u3 has no entry in the boy series of m1, so the place reads 0 and the gap line is
		// hidden.
		Intent notEntered = new Intent().putExtra("matchType", "R").putExtra("fdMatchTypeId", "m1").putExtra("userId", "u3")
				.putExtra("seriesId", BOY);
		PersonRankingActivity none = start(PersonRankingActivity.class, notEntered);
		waitFor(() -> "第0名".equals(text(none, R.id.person_ranking_place)));
		assertEquals(View.GONE, none.findViewById(R.id.person_ranking_before_place).getVisibility());
		// putExtra changes the same Intent, so this screen gets type m9 with the other extras
		// unchanged; the fetch fails, a toast shows, and the title keeps its default text.
		PersonRankingActivity gone = start(PersonRankingActivity.class, notEntered.putExtra("fdMatchTypeId", "m9"));
		waitToast("获取失败");
		assertEquals("个人排名", text(gone, R.id.title));
	}

	@Test
	public void searchesContestantsFromTheMatchTab() {
		MainActivity guest = matchTab();
		page(guest, 0).findViewById(R.id.img_search_match).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(guest).getComponent().getClassName());

		login("13800000001", "123456");
		MainActivity main = matchTab();
		assertTrue(page(main, 0).findViewById(R.id.img_search_match).isShown());
		page(main, 0).findViewById(R.id.img_search_match).performClick();
		MatchSearchActivity s = start(MatchSearchActivity.class, nextIntent(main));
		// An empty box gives a prompt toast, and a name with no match gives the no-result toast.
		tap(s.findViewById(R.id.btn_Sure), "请输入搜索内容");
		((TextView) s.findViewById(R.id.cedit_Search)).setText("路人");
		tap(s.findViewById(R.id.btn_Sure), "无搜索结果");
		((TextView) s.findViewById(R.id.cedit_Search)).setText("莉");
		s.findViewById(R.id.btn_Sure).performClick();
		ListView list = (ListView) s.findViewById(R.id.list);
		waitFor(() -> showsText(list, "莉莉"));
		// Exactly one contestant's name contains the searched character; tapping the row opens
		// that user's visitor page as u4.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent visit = nextIntent(s);
		assertEquals(MeVisitorActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("u4", visit.getStringExtra("userId"));
		s.findViewById(R.id.text_MyFollow).performClick();
		assertEquals(AccostFollowActivity.class.getName(), nextIntent(s).getComponent().getClassName());
	}
}
