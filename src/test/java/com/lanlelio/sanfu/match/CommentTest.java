/*
 * Covers the comment screens for a photo entry and for a final: the reply count on the entry page,
 * the reply list, posting, replying to a user through an @ prefix, deleting one's own comment, and
 * the refusals for blank text, guests and a missing final. Rows are found in two ways. comment
 * scrolls the real list to get a row on screen whose links can be clicked, while listed inflates
 * every adapter row off screen to check whether a text is present without scrolling. Assertions
 * read the stub server's store to see what was written.
 */
package com.lanlelio.sanfu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsReplyActivity;
import com.lanlelio.sanfu.activity.match.MatchReplyActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Comments on an entry's photo and on a final: list, add, reply to someone, delete. */
public class CommentTest extends MatchAppTest {

	private View list(Activity a) {
		return a.findViewById(R.id.dropDownListView);
	}

	/** The row of the comment list that shows the text. */
	private View comment(Activity a, String text) {
		// getChildAt only covers rows that are laid out, so each position is selected and given
		// time to lay out before its visible rows are searched. The first matching visible row is
		// returned.
		ListView l = (ListView) list(a);
		for (int p = 0; p < l.getCount(); p++) {
			l.setSelection(p);
			settle(20);
			for (int k = 0; k < l.getChildCount(); k++) {
				if (showsText(l.getChildAt(k), text)) {
					return l.getChildAt(k);
				}
			}
		}
		throw new AssertionError("no comment " + text);
	}

	/** Whether a row of the comment list, shown or scrolled away, holds the text. */
	private boolean listed(Activity a, String text) {
		ListView l = (ListView) list(a);
		// The adapter null check runs on every turn, so before the list is filled the loop ends at
		// once with false. The match is on the whole content text, which is stricter than
		// showsText in comment.
		for (int p = 0; l.getAdapter() != null && p < l.getAdapter().getCount(); p++) {
			// A null convertView makes the adapter inflate a new row, so rows scrolled out of view
			// are checked too.
			View row = l.getAdapter().getView(p, null, l);
			TextView content = (TextView) row.findViewById(R.id.text_Content);
			if (content != null && content.getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	private void send(Activity a, String text) {
		((TextView) a.findViewById(R.id.cedit_Reply)).setText(text);
		a.findViewById(R.id.btn_Commit).performClick();
	}

	@Test
	public void commentsOnAnEntryPhoto() {
		login("13800000003", "abc123");
		ContestantsInfoActivity entry = start(ContestantsInfoActivity.class,
				new Intent().putExtra("fdRematchId", "r1").putExtra("fdMatchTypeId", "m1"));
		// Waiting for the reply count shows that the entry has loaded, so the reply link opens the
		// screen for a known photo.
		waitFor(() -> "1".equals(((TextView) entry.findViewById(R.id.text_replyNum)).getText().toString()));
		entry.findViewById(R.id.match_info_layout_Reply).performClick();
		MatchReplyActivity a = start(MatchReplyActivity.class, nextIntent(entry));
		waitFor(() -> listed(a, "动作很齐！"));
		assertTrue(showsText(comment(a, "动作很齐！"), "小美"));

		send(a, "比上次更整齐了");
		waitFor(() -> listed(a, "比上次更整齐了"));
		comment(a, "比上次更整齐了");
		List<Map<String, Object>> rows = server.store.where("rematchReplies", "imgId", "ri1");
		// The seeded comment plus the new one make two, and the new one is second and belongs to
		// the logged-in user.
		assertEquals(2, rows.size());
		assertEquals("u3", rows.get(1).get("userId"));
		// A successful send clears the input field.
		assertEquals("", ((TextView) a.findViewById(R.id.cedit_Reply)).getText().toString());

		// Replying to another user's comment fills the field with "@name:" and two spaces, with no
		// text after them.
		comment(a, "动作很齐！").findViewById(R.id.text_Reply).performClick();
		settle(50);
		assertEquals("@小美:  ", ((TextView) a.findViewById(R.id.cedit_Reply)).getText().toString());
		send(a, "@小美:  谢谢夸奖");
		// The prefix does not reach the shown or stored content: the row and the store hold only
		// the text after it, and the user named in the prefix goes into toUserId.
		waitFor(() -> listed(a, "谢谢夸奖"));
		Map<String, Object> answer = server.store.where("rematchReplies", "imgId", "ri1").get(2);
		assertEquals("谢谢夸奖", answer.get("content"));
		assertEquals("u2", answer.get("toUserId"));

		View mine = comment(a, "比上次更整齐了");
		// The user's own comment offers no reply link, only delete.
		assertEquals(View.GONE, mine.findViewById(R.id.text_Reply).getVisibility());
		mine.findViewById(R.id.text_Delete).performClick();
		waitFor(() -> !listed(a, "比上次更整齐了"));
		// Only the deleted row is gone: three stored replies become two, and the reply written
		// after it stays listed.
		assertEquals(2, server.store.where("rematchReplies", "imgId", "ri1").size());
		assertTrue(listed(a, "谢谢夸奖"));
	}

	@Test
	public void commentsOnAFinal() {
		login("13800000002", "123456");
		MatchFinalsInfoActivity fin = start(MatchFinalsInfoActivity.class, new Intent().putExtra("id", "f1").putExtra("fdMatchTypeId", "m3"));
		waitFor(() -> "1".equals(((TextView) fin.findViewById(R.id.finals_info_text_replyNum)).getText().toString()));
		fin.findViewById(R.id.finals_info_layout_Reply).performClick();
		MatchFinalsReplyActivity a = start(MatchFinalsReplyActivity.class, nextIntent(fin));
		waitFor(() -> listed(a, "太强了"));
		send(a, "决赛加油");
		waitFor(() -> listed(a, "决赛加油"));
		Map<String, Object> row = server.store.where("finalReplies", "finalId", "f1").get(1);
		assertEquals("u2", row.get("userId"));
		comment(a, "决赛加油").findViewById(R.id.text_Delete).performClick();
		waitFor(() -> !listed(a, "决赛加油"));
		// The final is back to its single seeded reply.
		assertEquals(1, server.store.where("finalReplies", "finalId", "f1").size());
	}

	@Test
	public void emptyTextIsNotSentAndAGuestIsAskedToLogIn() {
		MatchReplyActivity guest = start(MatchReplyActivity.class, new Intent().putExtra("imgId", "ri3"));
		settle(300);
		send(guest, "   ");
		// Blank text is not sent; the commit button is disabled instead.
		assertFalse(guest.findViewById(R.id.btn_Commit).isEnabled());
		((TextView) guest.findViewById(R.id.cedit_Reply)).setText("路过");
		// Once there is text the button works, but a guest is sent to the login screen and nothing
		// is stored.
		tap(guest.findViewById(R.id.btn_Commit), "请先登录");
		assertEquals(LoginActivity.class.getName(), nextIntent(guest).getComponent().getClassName());
		assertTrue(server.store.where("rematchReplies", "imgId", "ri3").isEmpty());

		login("13800000004", "abc123");
		// There is no final with this id; the final's id travels in the "imgId" extra, as it does
		// from the final's page. The server's refusal is shown as a toast and nothing is stored.
		MatchFinalsReplyActivity gone = start(MatchFinalsReplyActivity.class, new Intent().putExtra("imgId", "f9"));
		settle(300);
		((TextView) gone.findViewById(R.id.cedit_Reply)).setText("还在吗");
		tap(gone.findViewById(R.id.btn_Commit), "该作品不存在");
		assertTrue(server.store.where("finalReplies", "finalId", "f9").isEmpty());
	}
}
