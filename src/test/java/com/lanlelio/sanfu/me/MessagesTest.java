/*
 * Checks the system messages of the me tab. A push with a message id raises the count on the me
 * tab. The list screen fetches the messages, and each detail screen's look button opens the screen
 * its message is about. Deleting one message or all of them passes results back to the list.
 * Detail screens are opened by clicking the row that matches a text and then starting the recorded
 * intent through open.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.me.ExchangeRecordsActivity;
import com.lanlelio.sanfu.activity.me.SystemMsgDetailActivity;
import com.lanlelio.sanfu.activity.me.SystemMsgListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** System messages: pushed ones, the list from the stand-in, details and what they open. */
public class MessagesTest extends MeTest {

	private SystemMsgListActivity list(MainActivity main) {
		main.findViewById(R.id.me_layout_my_notifi).performClick();
		SystemMsgListActivity l = open(main, SystemMsgListActivity.class);
		// The shipped message's row shows only once the fetch has been applied, so waiting for it
		// marks the list as loaded.
		waitFor(() -> row(l, R.id.list, "你兑换的商品已发货") != null);
		return l;
	}

	private SystemMsgDetailActivity detail(SystemMsgListActivity l, String text) {
		ListView lv = (ListView) l.findViewById(R.id.list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every row with a matching text is clicked, and open then starts the first intent
			// recorded.
			if (has(lv.getAdapter().getView(i, null, lv), text)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		return open(l, SystemMsgDetailActivity.class);
	}

	@Test
	public void pushedAndFetchedMessagesOpenTheirScreens() {
		MainActivity main = meTab();
		// A type "10" push with id sm2 sets the notification count to 1.
		push("{\"type\":\"10\",\"id\":\"sm2\"}");
		waitFor(() -> text(main, R.id.me_my_notifi_num).equals("1"));

		SystemMsgListActivity l = list(main);
		ListView lv = (ListView) l.findViewById(R.id.list);
		// The list shows six messages after the fetch; deleting the welcome message below leaves
		// five.
		assertEquals(6, lv.getAdapter().getCount());
		assertTrue(row(l, R.id.list, "复赛已开始") != null);

		SystemMsgDetailActivity reply = detail(l, "有人回复了你的话题");
		assertTrue(reply.findViewById(R.id.btn_look).isShown());
		tap(reply, R.id.btn_look);
		// The look button starts its screen only after a server answer, so the test peeks until
		// the start is recorded and then takes the intent.
		waitFor(() -> org.robolectric.Shadows.shadowOf(reply).peekNextStartedActivity() != null);
		Intent topic = nextIntent(reply);
		assertEquals(TopicReplyActivity.class.getName(), topic.getComponent().getClassName());
		// The reply message opens the topic reply screen with the AccostInfoBean of topic c01.
		assertEquals("c01", ((com.lanlelio.sanfu.bean.AccostInfoBean) topic.getSerializableExtra("info")).getId());

		SystemMsgDetailActivity vote = detail(l, "新的投票");
		tap(vote, R.id.btn_look);
		waitFor(() -> org.robolectric.Shadows.shadowOf(vote).peekNextStartedActivity() != null);
		Intent entry = nextIntent(vote);
		assertEquals(ContestantsInfoActivity.class.getName(), entry.getComponent().getClassName());
		// The vote message opens the contestant screen for rematch r1 in match type t4.
		assertEquals("r1|t4", entry.getStringExtra("fdRematchId") + "|" + entry.getStringExtra("fdMatchTypeId"));

		SystemMsgDetailActivity shipped = detail(l, "已发货");
		tap(shipped, R.id.btn_look);
		assertEquals(ExchangeRecordsActivity.class.getName(), nextIntent(shipped).getComponent().getClassName());

		SystemMsgDetailActivity welcome = detail(l, "赢取积分");
		// The welcome message has no look button; Delete finishes the detail screen, and returnTo
		// passes its result so the list drops that row.
		assertFalse(welcome.findViewById(R.id.btn_look).isShown());
		tap(welcome, R.id.btn_Delete);
		returnTo(l, welcome);
		assertNull(row(l, R.id.list, "赢取积分"));
		assertEquals(5, lv.getAdapter().getCount());
	}

	@Test
	public void listFetchesOnceAndDeletesAll() {
		MainActivity main = meTab();
		SystemMsgListActivity first = list(main);
		first.finish();
		// Opening the list a second time still shows six rows, not a second copy of the fetch.
		SystemMsgListActivity again = list(main);
		settle(300);
		assertEquals(6, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
		tap(again, R.id.btn_titlebar_right);
		// The title's right button asks through an AlertDialog; its positive button clears the
		// list.
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertNull(row(again, R.id.list, "你兑换的商品已发货"));

		// A push for an unknown message id adds nothing, and reopening the list doesn't bring
		// deleted messages back.
		push("{\"type\":\"10\",\"id\":\"sm404\"}");
		settle(500);
		main.findViewById(R.id.me_layout_my_notifi).performClick();
		SystemMsgListActivity third = open(main, SystemMsgListActivity.class);
		settle(500);
		assertNull(row(third, R.id.list, "赢取积分"));
	}
}
