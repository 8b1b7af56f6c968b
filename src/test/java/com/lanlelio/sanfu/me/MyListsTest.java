/*
 * Checks the four lists reached from the me page (topics, PKs, shows and fans) against the server
 * store that the MeTest base exposes. The first test edits one chat record before the me tab
 * opens, checks the four counters, then opens each list in turn from the same MainActivity. The
 * second test seeds eleven extra fans, follows the fan list through its pages to the end, then
 * logs in as a user with no fans. Data arrives asynchronously, so each step waits on a row, a
 * label or a toast before it asserts.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.MyFansActivity;
import com.lanlelio.sanfu.activity.me.MyPKListActivity;
import com.lanlelio.sanfu.activity.me.MyShowMatchActivity;
import com.lanlelio.sanfu.activity.me.MyTopicActivity;
import com.lanlelio.sanfu.widget.DropDownListView;
import com.lanlelio.sanfu.widget.xlistview.XListView;

import java.util.Map;

import org.junit.Test;

/** My topics, my PKs, my shows and my fans, from the me page. */
public class MyListsTest extends MeTest {

	@Test
	public void myTopicsPksShowsAndFans() {
		// Chat c05 gets a pkId and pkImage before meTab is called, so the counters loaded when the
		// me page opens already count it as a PK.
		Map<String, Object> pk = server.store.find("chats", "id", "c05");
		pk.put("pkId", "g1");
		pk.put("pkImage", "img/photo6.png");
		MainActivity main = meTab();
		// A topic count of 3 marks the me page data as loaded, so the other four counters are read
		// without a wait of their own.
		waitFor(() -> text(main, R.id.me_tv_topicnum).equals("3"));
		assertEquals("1|1|1|1", text(main, R.id.me_tv_pknum) + "|" + text(main, R.id.me_tv_matchnum) + "|"
				+ text(main, R.id.me_tv_fansnum) + "|" + text(main, R.id.me_my_concern_num));

		main.findViewById(R.id.fragment_me_linear_topic).performClick();
		MyTopicActivity topics = open(main, MyTopicActivity.class);
		waitFor(() -> row(topics, R.id.fragment_me_my_topic_dropdownlv, "校内联赛决赛") != null);
		assertNotNull(row(topics, R.id.fragment_me_my_topic_dropdownlv, "今晚体育馆三对三"));
		// User u2's page in VisitorTest shows this title, so its absence here shows that the list
		// holds only the logged-in user's topics.
		assertNull(row(topics, R.id.fragment_me_my_topic_dropdownlv, "每天两百个投篮"));
		((DropDownListView) topics.findViewById(R.id.fragment_me_my_topic_dropdownlv)).onBottom();
		// Calling onBottom asks for the next page directly. With only three topics there is no
		// next page, so the footer's no-more string comes back as a toast.
		waitFor(() -> context().getString(R.string.drop_down_list_footer_no_more_text).equals(toast()));

		main.findViewById(R.id.fragment_me_linear_pk).performClick();
		MyPKListActivity pks = open(main, MyPKListActivity.class);
		waitFor(() -> row(pks, R.id.fragment_me_my_topic_dropdownlv, "新球鞋到货") != null);
		// The PK list reuses the topic list's view id. A plain topic title must not appear in it,
		// so the two screens request different data.
		assertNull(row(pks, R.id.fragment_me_my_topic_dropdownlv, "校内联赛决赛"));

		main.findViewById(R.id.fragment_me_linear_match).performClick();
		MyShowMatchActivity shows = open(main, MyShowMatchActivity.class);
		XListView entries = (XListView) shows.findViewById(R.id.xlist);
		waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0);
		tap(shows, R.id.btn_Finals);
		// The finals filter yields no further entries, which ends in this toast.
		waitFor(() -> "没有更多内容".equals(toast()));

		main.findViewById(R.id.fragment_me_linear_fans).performClick();
		MyFansActivity fans = open(main, MyFansActivity.class);
		waitFor(() -> row(fans, R.id.my_fans_dropdownlv, "小美") != null);
	}

	@Test
	public void fansArePagedByTheDateOfTheLastFan() {
		// Fan fi follows u1 on day i of the month, so f11 is the newest and f1 the oldest.
		// Together with fixture fan u2 that makes twelve fans.
		for (int i = 1; i <= 11; i++) {
			server.store.insert("users", null, "id", "f" + i, "name", "粉丝" + i + "号", "headUrl", "img/head1.png");
			server.store.insert("attentions", null, "userId", "f" + i, "toUserId", "u1", "date",
					String.format("2020-01-%02d 10:00:00", i));
		}
		MainActivity main = meTab();
		main.findViewById(R.id.fragment_me_linear_fans).performClick();
		MyFansActivity fans = open(main, MyFansActivity.class);
		ListView list = (ListView) fans.findViewById(R.id.my_fans_dropdownlv);
		// The first page reaches f3 and holds u2 but not f2. That fits ten rows, newest first: f11
		// down to f3 is nine rows, plus u2.
		waitFor(() -> row(fans, R.id.my_fans_dropdownlv, "粉丝3号") != null);
		assertNotNull(row(fans, R.id.my_fans_dropdownlv, "小美"));
		assertNull(row(fans, R.id.my_fans_dropdownlv, "粉丝2号"));
		((DropDownListView) list).onBottom();
		// The second page starts after the date of the last fan shown, so it brings f2 and f1.
		waitFor(() -> row(fans, R.id.my_fans_dropdownlv, "粉丝1号") != null);
		assertNotNull(row(fans, R.id.my_fans_dropdownlv, "粉丝2号"));
		// Position 11 is the twelfth row, the oldest fan f1. The position decides which user is
		// opened; the child view only serves as the clicked view.
		list.performItemClick(list.getChildAt(0), 11, 11);
		assertEquals("f1", nextIntent(fans).getStringExtra("userId"));
		((DropDownListView) list).onBottom();
		// A third onBottom finds nothing, clears isHasMore and shows the no-more toast.
		waitFor(() -> !((DropDownListView) list).isHasMore());
		assertEquals(context().getString(R.string.drop_down_list_footer_no_more_text), toast());

		login("13800000004", "abc123");
		// Waiting until the "user" preferences hold u4 ensures that the screen started next reads
		// the new user.
		waitFor(() -> "u4".equals(context().getSharedPreferences("user", 0).getString("userId", "")));
		MyFansActivity none = start(MyFansActivity.class, new android.content.Intent());
		waitFor(() -> "暂时没有粉丝".equals(toast()));
		assertNull(row(none, R.id.my_fans_dropdownlv, "粉丝"));
	}
}
