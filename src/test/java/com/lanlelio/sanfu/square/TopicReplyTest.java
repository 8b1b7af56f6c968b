/*
 * Opens a topic's page from the square's t1 list and checks its actions against the stub server:
 * follow, like, text and emoji replies, deleting, tags, paging replies, answering a user and the
 * refusals while logged out. open starts MainActivity, clicks the topic's photo on its row and
 * starts TopicReplyActivity with the delivered intent, keeping main and square so later steps can
 * check the list row the topic page updates. tagPopup reads the showing popup that holds the tag
 * choices.
 */
package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A topic's page with replies, emoji, likes, tags, follows and deleting. */
public class TopicReplyTest extends SquareBase {

	private MainActivity main;
	private ListView square;

	private TopicReplyActivity open(String content) {
		main = start(MainActivity.class, new Intent());
		waitFor(() -> page(main, "t1") != null && row(page(main, "t1"), content) != null);
		square = page(main, "t1");
		row(square, content).findViewById(R.id.squImg_Photo).performClick();
		// The row's click is handled through the main looper; idling it lets the topic intent be
		// started before nextIntent reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TopicReplyActivity a = start(TopicReplyActivity.class, delivered(nextIntent(main)));
		settle(300);
		return a;
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	/**
	 * The pager's first child is taken as the shown page's grid, so index 0 picks its first emoji.
	 */
	private GridView emojiPage(TopicReplyActivity a, int pager) {
		return (GridView) ((ViewGroup) a.findViewById(pager)).getChildAt(0);
	}

	@Test
	public void replyWithTextAndEmojiLikeFollowTagAndDelete() {
		login("13800000001", "123456");
		TopicReplyActivity a = open("女生打篮球也很帅");
		ListView replies = (ListView) a.findViewById(R.id.dropDownListView);
		assertTrue(showsText(replies, "#女篮#女生打篮球也很帅"));
		// Opening the topic raises c04's viewCount, which the test waits to reach 62.
		waitFor(() -> stubserver.Store.num(chat("c04"), "viewCount") == 62);

		// follow the author, then stop following
		a.findViewById(R.id.imgbtn_Follow).performClick();
		waitFor(() -> "关注成功".equals(toast()));
		// Follow and unfollow add and then remove the attentions row for the author u4.
		assertEquals(1, server.store.where("attentions", "toUserId", "u4").size());
		a.findViewById(R.id.imgbtn_Follow).performClick();
		waitFor(() -> "取消关注成功".equals(toast()));
		assertTrue(server.store.where("attentions", "toUserId", "u4").isEmpty());

		// like: here and on the list row
		a.findViewById(R.id.text_BtnLike).performClick();
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.text_BtnLike).getText().toString().equals("9"));
		assertEquals(9, stubserver.Store.num(chat("c04"), "praiseCount"));
		// The like also shows on the square row the topic was opened from.
		assertEquals("9", text(row(square, "女生打篮球也很帅"), R.id.text_LikeNum).getText().toString());

		// a text reply, then a small emoji typed in and a big one sent at once
		TextView edit = (TextView) a.findViewById(R.id.cedit_Reply);
		edit.setText("加油");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> row(replies, "加油") != null);
		// The first reply to c04 is floor 1.
		assertEquals("1楼", text(row(replies, "加油"), R.id.text_Floor).getText().toString());
		a.findViewById(R.id.imgbtn_Face).performClick();
		settle(100);
		GridView small = emojiPage(a, R.id.vp_e_contains);
		small.performItemClick(small.getChildAt(0), 0, 0);
		// A small emoji goes into the input as its bracketed name and is sent only on commit.
		assertEquals("[微笑]", edit.getText().toString());
		a.findViewById(R.id.btn_Commit).performClick();
		// Two replies by now: 加油 and the small emoji.
		waitFor(() -> server.store.where("chatReplies", "chatId", "c04").size() == 2);
		a.findViewById(R.id.imgbtn_Face).performClick();
		a.findViewById(R.id.iv_base_image_b).performClick();
		settle(100);
		GridView big = emojiPage(a, R.id.vp_b_contains);
		// A big emoji is sent on its tap with no commit, and is stored with replyType 1.
		big.performItemClick(big.getChildAt(1), 1, 1);
		waitFor(() -> row(replies, "[大笑]") != null);
		Map<String, Object> bigReply = server.store.find("chatReplies", "content", "[大笑]");
		assertEquals("1", bigReply.get("replyType"));
		CharSequence shown = text(row(replies, "[微笑]"), R.id.text_Content).getText();
		// The small emoji's text shows as one ImageSpan in its row.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

		// delete my text reply
		View mine = row(replies, "加油");
		// The delete button shows on the user's own reply.
		assertTrue(mine.findViewById(R.id.text_Delete).isShown());
		mine.findViewById(R.id.text_Delete).performClick();
		waitFor(() -> row(replies, "加油") == null);
		assertNull(server.store.find("chatReplies", "content", "加油"));

		// a tag from the common ones
		a.findViewById(R.id.imgbtn_Lable).performClick();
		waitFor(() -> tagPopup() != null);
		GridView tags = (GridView) tagPopup().findViewById(R.id.grid_Tags_Popup);
		settle(100);
		// The grid's second tag is chosen; settle first lets the grid fill.
		tags.getChildAt(1).findViewById(R.id.btn_Tag).performClick();
		tagPopup().findViewById(R.id.btn_Sure_Popup).performClick();
		replies.setSelection(0);
		waitFor(() -> showsText(a.findViewById(R.id.layout_Lable), "搞笑"));
		// The chosen tag is linked to c04 in chatTagLinks under its name.
		assertEquals("搞笑", server.store.find("chatTagLinks", "chatId", "c04").get("name"));
	}

	private View tagPopup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	@Test
	public void deletingMyTopicRemovesItFromTheList() {
		login("13800000001", "123456");
		TopicReplyActivity a = open("今晚体育馆三对三");
		// The user wrote c01, so no follow button shows and the share intent marks the topic as
		// theirs.
		assertFalse(a.findViewById(R.id.imgbtn_Follow).isShown());
		a.findViewById(R.id.imgbtn_titlebar_right).performClick();
		Intent share = nextIntent(a);
		assertTrue(share.getBooleanExtra("isMyAccostTopic", false));
		ShareActivityDialog dialog = start(ShareActivityDialog.class, share);
		dialog.findViewById(R.id.btn_Report).performClick();
		// The share dialog's result code is handed back to the topic page, which then deletes the
		// topic and finishes.
		shadowOf(a).receiveResult(share, shadowOf(dialog).getResultCode(), null);
		waitFor(a::isFinishing);
		assertEquals("删除成功", toast());
		assertNull(chat("c01"));
		// The square list drops the deleted row and keeps the others.
		assertNotNull(row(square, "每天两百个投篮"));
		assertNull(row(square, "今晚体育馆三对三"));
	}

	@Test
	public void withoutLoginTheActionsAskForIt() {
		TopicReplyActivity a = open("每天两百个投篮");
		// Each of these actions, tapped while logged out, must toast and start LoginActivity.
		int[] actions = { R.id.imgbtn_Follow, R.id.text_BtnLike, R.id.imgbtn_Lable };
		for (int id : actions) {
			a.findViewById(id).performClick();
			assertEquals(context().getString(R.string.toast_please_login), toast());
			assertEquals(LoginActivity.class.getName(), nextIntent(a).getComponent().getClassName());
		}
		((TextView) a.findViewById(R.id.cedit_Reply)).setText("路过");
		a.findViewById(R.id.btn_Commit).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), nextIntent(a).getComponent().getClassName());
		settle(200);
		// The refused reply never reached the store: c02 still has one reply, and its viewCount is
		// 140.
		assertEquals(1, server.store.where("chatReplies", "chatId", "c02").size());
		assertEquals(140, stubserver.Store.num(chat("c02"), "viewCount"));
	}

	@Test
	public void repliesPageAnswerAUserAndTagRules() {
		// Ten more replies for c01, ordered by the last digit of their seconds; with c01's three
		// others the topic has 13.
		for (int i = 0; i < 10; i++) {
			server.store.insert("chatReplies", "cr", "chatId", "c01", "userId", "u4", "content", "第" + i + "条",
					"toUserId", "", "date", "2000-01-01 00:00:0" + i, "replyType", "0");
		}
		login("13800000001", "123456");
		TopicReplyActivity a = open("今晚体育馆三对三");
		DropDownListView replies = (DropDownListView) a.findViewById(R.id.dropDownListView);
		waitFor(() -> row(replies, "七点半") != null);
		// getCount() less 3 counts the replies: ten on the first page, 13 after the next.
		assertEquals(10, replies.getCount() - 3);
		replies.onBottom();
		waitFor(() -> replies.getCount() - 3 == 13);
		assertEquals("1楼", text(row(replies, "第0条"), R.id.text_Floor).getText().toString());
		replies.onBottom();
		waitFor(() -> !replies.isHasMore());
		assertEquals(context().getString(R.string.drop_down_list_footer_no_more_text), toast());
		replies.onDropDown();
		// A pull with nothing new answers with the already-new header text.
		waitFor(() -> context().getString(R.string.drop_down_list_header_already_new).equals(toast()));

		// answer 小美: the "@小美:" prefix is not sent, her id is
		row(replies, "算我一个").findViewById(R.id.text_Reply).performClick();
		settle(50);
		TextView edit = (TextView) a.findViewById(R.id.cedit_Reply);
		assertEquals("@小美:", edit.getText().toString().trim());
		// With only the @ prefix in the input the commit button is disabled.
		assertFalse(a.findViewById(R.id.btn_Commit).isEnabled());
		edit.append("好的");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> row(replies, "好的") != null);
		Map<String, Object> answer = server.store.find("chatReplies", "content", "好的");
		// The answer is stored with 小美's id u2 as toUserId, and her name shows in the row.
		assertEquals("u2", answer.get("toUserId"));
		assertEquals("小美", text(row(replies, "好的"), R.id.text_ToUser).getText().toString());

		// a blank reply is not sent
		edit.setText("   ");
		a.findViewById(R.id.btn_Commit).performClick();
		settle(200);
		// Still 14: ten inserted, three before and the answer; the blank reply added none.
		assertEquals(14, server.store.where("chatReplies", "chatId", "c01").size());

		// tags: one source only, and a name the topic has is refused by the server
		a.findViewById(R.id.imgbtn_Lable).performClick();
		waitFor(() -> tagPopup() != null);
		View popup = tagPopup();
		popup.findViewById(R.id.btn_Sure_Popup).performClick();
		assertEquals("请添加标签", toast());
		settle(100);
		((GridView) popup.findViewById(R.id.grid_Tags_Popup)).getChildAt(2).findViewById(R.id.btn_Tag).performClick();
		((TextView) popup.findViewById(R.id.cedit_Tag)).setText("精彩");
		popup.findViewById(R.id.btn_Sure_Popup).performClick();
		// Choosing a grid tag and typing one at the same time is refused locally.
		assertEquals("不能同时添加2个标签哦", toast());
		settle(100);
		((GridView) popup.findViewById(R.id.grid_Tags_Popup)).getChildAt(2).findViewById(R.id.btn_Tag).performClick();
		popup.findViewById(R.id.btn_Sure_Popup).performClick();
		waitFor(() -> "该标签已存在".equals(toast()));
		// The topic already has that name, so the server refuses it and c01 keeps its single tag
		// link.
		assertEquals(1, server.store.where("chatTagLinks", "chatId", "c01").size());

		// the topic went away meanwhile: the server's answer is shown
		server.store.table("chats").remove(chat("c01"));
		edit.setText("还在吗");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> "该话题不存在".equals(toast()));
	}
}
