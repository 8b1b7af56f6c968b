/*
 * Exercises the square's search screen and the followed-users screen against the stub server.
 * openSearch reaches search from the main screen's title button, search types a word and presses
 * the search button, and open clicks a row through the ListView so its item listener runs. Users
 * are found by name or by words of their topics, and follows come from the attentions table.
 */
package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.AccostFollowActivity;
import com.lanlelio.sanfu.activity.accost.AccostSearchActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;

import org.junit.Test;

/** Searching the square for users and topics; the users I follow. */
public class SearchFollowTest extends SquareBase {

	private AccostSearchActivity openSearch() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.imgbtn_titlebar_right).performClick();
		return start(AccostSearchActivity.class, nextIntent(main));
	}

	private void search(AccostSearchActivity s, String word) {
		((TextView) s.findViewById(R.id.cedit_Search)).setText(word);
		s.findViewById(R.id.btn_Sure).performClick();
	}

	/**
	 * getPositionForView maps the row back to its adapter position; the id argument is passed as
	 * 0.
	 */
	private static void open(ListView list, View row) {
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void searchFindsUsersByNameOrTopicAndFollowsAreListed() {
		login("13800000001", "123456");
		AccostSearchActivity s = openSearch();
		ListView list = (ListView) s.findViewById(R.id.list);
		search(s, "小美");
		waitFor(() -> row(list, "小美") != null);
		// A name search lists exactly one match.
		assertEquals(1, list.getCount());
		search(s, "扣篮");
		waitFor(() -> row(list, "大卫") != null);
		open(list, row(list, "大卫"));
		Intent visit = nextIntent(s);
		assertEquals(MeVisitorActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("u3", visit.getStringExtra("userId"));

		// A second follow, u1 to u4, is written straight into the store; with 小美 already followed
		// the list then holds two.
		server.store.insert("attentions", null, "userId", "u1", "toUserId", "u4", "date", stubserver.Store.now());
		s.findViewById(R.id.text_MyFollow).performClick();
		AccostFollowActivity follows = start(AccostFollowActivity.class, nextIntent(s));
		ListView followed = (ListView) follows.findViewById(R.id.list);
		waitFor(() -> row(followed, "莉莉") != null);
		assertNotNull(row(followed, "小美"));
		assertEquals(2, followed.getCount());
		open(followed, row(followed, "莉莉"));
		assertEquals("u4", nextIntent(follows).getStringExtra("userId"));
	}

	@Test
	public void emptyOrFruitlessSearchesAndEmptyFollows() {
		AccostSearchActivity s = openSearch();
		// The my-follows entry is hidden while logged out.
		assertFalse(s.findViewById(R.id.text_MyFollow).isShown());
		ListView list = (ListView) s.findViewById(R.id.list);
		// A blank word is refused locally with a toast.
		search(s, "   ");
		assertEquals(context().getString(R.string.toast_not_input_searchtext), toast());
		search(s, "大卫");
		waitFor(() -> row(list, "大卫") != null);
		search(s, "没有这个人");
		waitFor(() -> "无搜索结果".equals(toast()));
		// A search with no results clears the previous rows.
		assertNull(row(list, "大卫"));

		login("13800000004", "abc123");
		AccostFollowActivity follows = start(AccostFollowActivity.class, new Intent());
		waitFor(() -> "您还没任何关注哦".equals(toast()));
		assertEquals(0, ((ListView) follows.findViewById(R.id.list)).getCount());
		// Once the logged-in user's record is removed from the store, the follows screen answers
		// with a login request.
		server.store.table("users").remove(server.store.user("u4"));
		start(AccostFollowActivity.class, new Intent());
		waitFor(() -> "请先登录".equals(toast()));
	}
}
