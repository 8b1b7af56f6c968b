/*
 * Checks another user's page, opened by user id, together with their profile, follow, likes,
 * private letter and matches. visit starts the page for an id, waits until its list holds more
 * than two items and settles. find looks up a store row from one user to another. The first test
 * goes from u1's fan list to u2's page and checks each action both on screen and in the store. The
 * second covers refusals: acting while logged out, following oneself and liking twice.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.activity.me.MyFansActivity;
import com.lanlelio.sanfu.activity.me.MyPrivateLetterInfoActivity;
import com.lanlelio.sanfu.activity.me.UserinfoVisitorsActivity;
import com.lanlelio.sanfu.widget.xlistview.XListView;

import org.junit.Test;

/** A user's page and profile, follow, like, private letter, their matches. */
public class VisitorTest extends MeTest {

	private MeVisitorActivity visit(String userId) {
		MeVisitorActivity v = start(MeVisitorActivity.class,
				new Intent(context(), MeVisitorActivity.class).putExtra("userId", userId));
		// The wait needs more than two adapter items before the page counts as loaded.
		waitFor(() -> ((ListView) v.findViewById(R.id.fragment_me_dropdownlv)).getAdapter() != null
				&& ((ListView) v.findViewById(R.id.fragment_me_dropdownlv)).getAdapter().getCount() > 2);
		settle(200);
		return v;
	}

	@Test
	public void fanPageFollowLikeLetterProfileAndMatches() {
		MainActivity main = meTab();
		main.findViewById(R.id.fragment_me_linear_fans).performClick();
		MyFansActivity fans = open(main, MyFansActivity.class);
		waitFor(() -> shows(fans, "小美"));
		ListView list = (ListView) fans.findViewById(R.id.my_fans_dropdownlv);
		list.performItemClick(row(fans, R.id.my_fans_dropdownlv, "小美"), 0, 0);
		// Clicking the fan only fires an intent, which carries u2's id. The test starts the page
		// itself from that intent.
		Intent next = nextIntent(fans);
		assertEquals("u2", next.getStringExtra("userId"));
		MeVisitorActivity v = start(MeVisitorActivity.class, next);
		waitFor(() -> row(v, R.id.fragment_me_dropdownlv, "每天两百个投篮") != null);
		assertTrue(shows(v, "小美"));
		// u2's page starts at 77 likes, and u1 already follows u2.
		assertEquals("77", text(v, R.id.fragment_me_textview_like));
		waitFor(() -> text(v, R.id.fragment_me_tv_follow).equals("已关注"));

		// The first tap unfollows and removes the attentions row; the second tap follows again and
		// puts it back.
		tap(v, R.id.fragment_me_tv_follow);
		waitFor(() -> text(v, R.id.fragment_me_tv_follow).equals("关注TA"));
		assertNull(find("attentions", "u1", "u2"));
		tap(v, R.id.fragment_me_tv_follow);
		waitFor(() -> text(v, R.id.fragment_me_tv_follow).equals("已关注"));
		assertNotNull(find("attentions", "u1", "u2"));

		// a like counts on the liked user's page only, also when given on a topic opened from it
		MeVisitorActivity mine = visit("u1");
		// u1's own like count is saved so that the end of this section can show that it did not
		// change.
		String myLikes = text(mine, R.id.fragment_me_textview_like);
		int today = Integer.parseInt(text(v, R.id.fragment_me_textview_today_add));
		// Liking topic c06 raises the page total from 77 to 78 and today's count by one. It also
		// raises the chat's praiseCount to 18, which the row then shows.
		row(v, R.id.fragment_me_dropdownlv, "三分线外连进五个").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> text(v, R.id.fragment_me_textview_like).equals("78"));
		assertEquals(today + 1 + "", text(v, R.id.fragment_me_textview_today_add));
		assertEquals(18, server.store.find("chats", "id", "c06").get("praiseCount"));
		settle(100);
		assertTrue(has(row(v, R.id.fragment_me_dropdownlv, "三分线外连进五个"), "18"));
		row(v, R.id.fragment_me_dropdownlv, "中场表演彩排").findViewById(R.id.layout_Reply).performClick();
		settle(50);
		// The reply button only fires an intent, so the topic screen is started from it. A like
		// given there still raises u2's page to 79.
		TopicReplyActivity topic = start(TopicReplyActivity.class, nextIntent(v));
		topic.findViewById(R.id.text_BtnLike).performClick();
		waitFor(() -> text(v, R.id.fragment_me_textview_like).equals("79"));
		assertEquals(myLikes, text(mine, R.id.fragment_me_textview_like));

		tap(v, R.id.fragment_me_tv_letter);
		Intent letter = nextIntent(v);
		assertEquals(MyPrivateLetterInfoActivity.class.getName(), letter.getComponent().getClassName());
		// The letter intent carries both the id and the name of the page's user.
		assertEquals("u2|小美", letter.getStringExtra("userId") + "|" + letter.getStringExtra("userName"));

		tap(v, R.id.fragment_me_imageview_head);
		UserinfoVisitorsActivity profile = open(v, UserinfoVisitorsActivity.class);
		waitFor(() -> text(profile, R.id.visitors_person_info_college_tv).equals("舞蹈学院"));
		// On another user's profile the phone number is masked.
		assertEquals("小美|深圳|***", text(profile, R.id.visitors_person_info_name_tv) + "|"
				+ text(profile, R.id.visitors_person_info_city_tv) + "|"
				+ text(profile, R.id.visitors_person_info_phone_tv));

		// The person-show tab loads the user's matches into the xlist view and shows the match
		// area.
		tap(v, R.id.fragment_me_linear_person_show);
		settle(100);
		XListView entries = (XListView) v.findViewById(R.id.xlist);
		waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0);
		assertTrue(v.findViewById(R.id.me_visitor_match_context).isShown());
	}

	/**
	 * find returns the first row from the given user whose toUserId matches, or null if there is
	 * none.
	 */
	private Object find(String table, String from, String to) {
		for (java.util.Map<String, Object> r : server.store.where(table, "userId", from)) {
			if (to.equals(r.get("toUserId"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void loggedOutOwnPageAndRepeatedLike() {
		// Before login, follow and letter each show a login prompt and start the login screen.
		MeVisitorActivity out = visit("u2");
		tap(out, R.id.fragment_me_tv_follow);
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), nextIntent(out).getComponent().getClassName());
		tap(out, R.id.fragment_me_tv_letter);
		assertEquals(LoginActivity.class.getName(), nextIntent(out).getComponent().getClassName());

		login("13800000001", "123456");
		MeVisitorActivity own = visit("u1");
		// On your own page, following is refused.
		tap(own, R.id.fragment_me_tv_follow);
		assertEquals("不能关注自己", toast());
		MeVisitorActivity other = visit("u2");
		// u1 has already liked this topic of u2, so the like is refused and the count stays at 77.
		row(other, R.id.fragment_me_dropdownlv, "每天两百个投篮").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		assertEquals("77", text(other, R.id.fragment_me_textview_like));
	}
}
