/*
 * Covers the big-type page of the square, where each match type is a theme row, and the topic list
 * a theme opens. The first test pulls to refresh, opens the basketball theme, pages its topics and
 * likes them, checking the stub server's counts; the second opens the theme screen logged out.
 */
package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.PublishTopicActivity;
import com.lanlelio.sanfu.activity.accost.ThemeTopicActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.widget.DropDownListView;

import org.junit.Test;

/**
 * A big type's themes (AccostFragmentTwo, the page of a big type's column on the square tab)
 * and a theme's topics (ThemeTopicActivity).
 */
public class ThemeTopicTest extends SquareBase {

	@Test
	public void themesOpenTheirTopicsWhichCanBeLikedAndPaged() {
		login("13800000001", "123456");
		MainActivity host = start(MainActivity.class, new Intent());
		DropDownListView themes = (DropDownListView) bigTypePage(host, "accost", "球类");
		waitFor(() -> row(themes, "晒出你的篮球时刻") != null);
		assertNotNull(row(themes, "足球"));
		// Changing t2's desc in the store and pulling down shows that the page reloads its row
		// text from the server.
		server.store.find("matchTypes", "id", "t2").put("desc", "周末踢球");
		themes.onDropDown();
		waitFor(() -> row(themes, "周末踢球") != null);

		View basketball = row(themes, "晒出你的篮球时刻");
		themes.performItemClick(basketball, themes.getPositionForView(basketball), 0);
		Intent open = nextIntent(host);
		assertEquals("t1", open.getStringExtra("fdId"));
		ThemeTopicActivity theme = start(ThemeTopicActivity.class, open);
		assertEquals("篮球", ((TextView) theme.findViewById(R.id.title)).getText().toString());
		DropDownListView list = (DropDownListView) theme.findViewById(R.id.fragment_me_my_topic_dropdownlv);
		waitFor(() -> row(list, "今晚体育馆三对三") != null);
		// getCount() less 2 counts the topics: ten on the first page and twelve after the next.
		assertEquals(10, list.getCount() - 2);
		list.onBottom();
		waitFor(() -> list.getCount() - 2 == 12);

		row(list, "第一次扣篮成功").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		// A topic already liked is refused and its count stays 40.
		assertEquals("40", likes(list, "第一次扣篮成功"));
		row(list, "今晚体育馆三对三").findViewById(R.id.layout_Like).performClick();
		waitFor(() -> likes(list, "今晚体育馆三对三").equals("13"));
		// c01's count went up by one, to 13 both on screen and in the store.
		assertEquals(13, stubserver.Store.num(chat("c01"), "praiseCount"));

		theme.findViewById(R.id.btn_titlebar_right).performClick();
		assertEquals(PublishTopicActivity.class.getName(), nextIntent(theme).getComponent().getClassName());
	}

	private static String likes(ListView list, String text) {
		return ((TextView) row(list, text).findViewById(R.id.text_LikeNum)).getText().toString();
	}

	@Test
	public void themeTopicsNeedALogin() {
		ThemeTopicActivity theme = start(ThemeTopicActivity.class,
				new Intent().putExtra("fdId", "t1").putExtra("fdName", "篮球"));
		// Without a login the screen toasts and starts LoginActivity at once.
		assertEquals(context().getString(R.string.toast_please_login), toast());
		assertEquals(LoginActivity.class.getName(), nextIntent(theme).getComponent().getClassName());
		ListView list = (ListView) theme.findViewById(R.id.fragment_me_my_topic_dropdownlv);
		// settle gives any loading time to finish, so a missing row means none was loaded, not
		// that it was slow.
		settle(300);
		assertNull(row(list, "今晚体育馆三对三"));
	}
}
