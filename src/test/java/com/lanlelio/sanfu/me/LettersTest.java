/*
 * Covers private letters from three sides: sending from another user's page, a send that fails or
 * is empty, and letters that arrive by push. Threads are opened with thread or by following
 * recorded intents through open. Rows are found with row, which builds them from the adapter. The
 * store's letters table is checked to confirm the sender and receiver of a sent letter.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.activity.me.MyPrivateLetterActivity;
import com.lanlelio.sanfu.activity.me.MyPrivateLetterInfoActivity;

import org.junit.Test;

/** Letters: sending from a user's page, pushed letters, the list, the delete popup. */
public class LettersTest extends MeTest {

	/**
	 * Opens a thread directly with the partner's id, name and head image, the extras the thread
	 * screen reads.
	 */
	private MyPrivateLetterInfoActivity thread(String userId, String name) {
		return start(MyPrivateLetterInfoActivity.class, new Intent(context(), MyPrivateLetterInfoActivity.class)
				.putExtra("userId", userId).putExtra("userName", name).putExtra("headUrl", "img/head2.png"));
	}

	@Test
	public void sentLetterShowsInThreadAndList() {
		login("13800000001", "123456");
		MeVisitorActivity visitor = start(MeVisitorActivity.class,
				new Intent(context(), MeVisitorActivity.class).putExtra("userId", "u2"));
		// Waits for the visitor page to load the user before tapping its letter button.
		waitFor(() -> shows(visitor, "小美"));
		tap(visitor, R.id.fragment_me_tv_letter);
		MyPrivateLetterInfoActivity t = open(visitor, MyPrivateLetterInfoActivity.class);
		type(t, R.id.cedit_Reply, "明天球场见");
		tap(t, R.id.btn_Commit);
		waitFor(() -> row(t, R.id.dropDownListView, "明天球场见") != null);
		// After a successful send the reply box is emptied.
		assertEquals("", text(t, R.id.cedit_Reply));
		// Sender and receiver are joined as "from>to" so that one assertion checks both.
		java.util.Map<String, Object> sent = server.store.find("letters", "content", "明天球场见");
		assertEquals("u1>u2", sent.get("fromUserId") + ">" + sent.get("toUserId"));

		// A fresh main screen's letter list shows the partner's row with the latest message text.
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Me).performClick();
		settle(300);
		main.findViewById(R.id.me_layout_my_letter).performClick();
		MyPrivateLetterActivity list = open(main, MyPrivateLetterActivity.class);
		View r = row(list, R.id.list, "小美");
		assertTrue(has(r, "明天球场见"));
	}

	@Test
	public void emptyLetterFailedSendAndDeletePopup() {
		login("13800000001", "123456");
		// Sending to u9 fails, so the failure toast shows and no row is added to the thread;
		// before that, an empty box only gives its own toast.
		MyPrivateLetterInfoActivity nobody = thread("u9", "无名");
		tap(nobody, R.id.btn_Commit);
		assertEquals("不能发送空消息", toast());
		type(nobody, R.id.cedit_Reply, "在吗");
		tap(nobody, R.id.btn_Commit);
		waitFor(() -> "发送失败".equals(toast()));
		assertNull(row(nobody, R.id.dropDownListView, "在吗"));

		MyPrivateLetterInfoActivity t = thread("u2", "小美");
		type(t, R.id.cedit_Reply, "第一条");
		tap(t, R.id.btn_Commit);
		waitFor(() -> row(t, R.id.dropDownListView, "第一条") != null);
		// A long press on the sent text opens the delete popup; No keeps the row and Yes removes
		// it.
		row(t, R.id.dropDownListView, "第一条").findViewById(R.id.mtext_Content_From).performLongClick();
		settle(100);
		PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_BtnNo).performClick();
		assertNotNull(row(t, R.id.dropDownListView, "第一条"));
		row(t, R.id.dropDownListView, "第一条").findViewById(R.id.mtext_Content_From).performLongClick();
		settle(100);
		popup.getContentView().findViewById(R.id.popup_BtnYes).performClick();
		assertNull(row(t, R.id.dropDownListView, "第一条"));
		// Reopening the thread checks that the delete lasted beyond the screen's list.
		assertNull(row(thread("u2", "小美"), R.id.dropDownListView, "第一条"));
	}

	@Test
	public void pushedLetterIsStoredCountedAndReadInList() {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		// A type "8" push with letter id l1 lights the me tab's red point and sets the letter
		// count to 1.
		push("{\"type\":\"8\",\"id\":\"l1\"}");
		waitFor(() -> main.findViewById(R.id.img_RedPoint_Me).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.img_Me).performClick();
		waitFor(() -> text(main, R.id.me_my_letter_num).equals("1"));

		main.findViewById(R.id.me_layout_my_letter).performClick();
		MyPrivateLetterActivity list = open(main, MyPrivateLetterActivity.class);
		View r = row(list, R.id.list, "周末一起打球吗？");
		assertEquals("1", ((android.widget.TextView) r.findViewById(R.id.text_UnreadNum)).getText().toString());
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Opening the row marks it read, so the unread badge becomes INVISIBLE, and starts the
		// thread that holds the letter.
		lv.performItemClick(r, 0, 0);
		assertEquals(View.INVISIBLE, row(list, R.id.list, "周末一起打球吗？").findViewById(R.id.text_UnreadNum).getVisibility());
		MyPrivateLetterInfoActivity t = open(list, MyPrivateLetterInfoActivity.class);
		assertNotNull(row(t, R.id.dropDownListView, "周末一起打球吗？"));

		// A push with an unknown letter id adds no row; the list keeps its single entry.
		push("{\"type\":\"8\",\"id\":\"nope\"}");
		settle(500);
		assertEquals(1, lv.getAdapter().getCount());
	}
}
