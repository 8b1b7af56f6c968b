/*
 * Exercises the share sheet and the report dialog from the knowledge page that shows a given
 * interview. page opens it and waits for its replies, and reportReply taps report on the older
 * reply. Checks cover the screens' results and toasts, the shareLogs and illegals rows in
 * server.store, and what changes for a guest or for an account removed from the server.
 */
package com.lanlelio.sanfu.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;
import com.lanlelio.sanfu.knowledge.KnowledgeScreens;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The share sheet and the report dialog, opened from a knowledge page. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShareAndReportTest extends KnowledgeScreens {

	/**
	 * The page counts as ready once its reply list shows the older reply, which reportReply relies
	 * on.
	 */
	private KnowledgeContentActivity page() {
		KnowledgeContentActivity a = open(R.id.btn_Celebrity, "专访：街舞冠军的一天");
		ListView l = (ListView) a.findViewById(R.id.dropDownListView);
		waitFor(() -> listShows(l, "太拼了"));
		return a;
	}

	/** Taps report on the page's older reply (阿飞's 太拼了). */
	private void reportReply(KnowledgeContentActivity a) {
		ListView l = (ListView) a.findViewById(R.id.dropDownListView);
		// Skipping the header views, plus 1, reaches the second reply row, the older one.
		l.getAdapter().getView(l.getHeaderViewsCount() + 1, null, l).findViewById(R.id.text_Report).performClick();
		// settle(0) runs the tasks the tap posted, so the next intent or toast is already there.
		settle(0);
	}

	private int logs() {
		return server.store.table("shareLogs").size();
	}

	@Test
	public void eachPlatformSharesAndLogsAndResultsGoBack() throws Exception {
		login("13800000001", "123456");
		KnowledgeContentActivity a = page();
		ShareActivityDialog d = shareSheet(a);
		// The sheet opened from a knowledge page hides the report row.
		assertEquals(View.GONE, d.findViewById(R.id.layout_Report).getVisibility());
		d.findViewById(R.id.text_BtnWeixin).performClick();
		// The sheet closes on the tap itself; the log arrives later, hence the wait.
		assertTrue(d.isFinishing());
		waitFor(() -> logs() == 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> log = server.store.table("shareLogs").get(0);
		// Type 1, target i1 and user u1 are joined with slashes so that one assertion checks all
		// three fields.
		assertEquals("1/i1/u1", Store.str(log, "type") + "/" + Store.str(log, "targetId") + "/" + Store.str(log, "userId"));

		// Weibo logs on the tap, and not once more when the share completes
		ShadowToast.reset();
		// The toast was reset above, so this wait cannot match the toast from the WeChat share.
		shareSheet(a).findViewById(R.id.text_BtnWeibo).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && logs() == 2);
		// Settling and then counting again shows that finishing the Weibo share adds no second
		// log.
		settle(200);
		assertEquals(2, logs());

		ShareActivityDialog cancel = shareSheet(a);
		cancel.findViewById(R.id.btn_Cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());

		// a topic's sheet (as the topic page opens it for its owner) offers delete and returns it
		Intent topic = new Intent(context(), ShareActivityDialog.class).putExtra("id", "c01").putExtra("type", "0")
				.putExtra("isMyAccostTopic", true);
		// With isMyAccostTopic set, the sheet hides collecting, relabels its report button as
		// delete, and answers a tap with RESULT_CODE_REPORT.
		ShareActivityDialog t = start(ShareActivityDialog.class, topic);
		assertEquals(View.GONE, t.findViewById(R.id.layout_Collect).getVisibility());
		assertEquals("删除", ((Button) t.findViewById(R.id.btn_Report)).getText().toString());
		t.findViewById(R.id.btn_Report).performClick();
		assertEquals(ShareActivityDialog.RESULT_CODE_REPORT, shadowOf(t).getResultCode());
	}

	@Test
	public void reportReachesServer() throws Exception {
		login("13800000002", "123456");
		KnowledgeContentActivity a = page();
		reportReply(a);
		Intent next = nextIntent(a);
		// The intent carries a ReportBean built from the tapped reply, here for topic i1.
		ReportBean bean = (ReportBean) next.getSerializableExtra("reportBean");
		assertEquals("i1", bean.getTopicId());
		ReportActivityDialog r = start(ReportActivityDialog.class, next);
		r.findViewById(R.id.btn_Report).performClick();
		// An empty reason is refused on the spot, before any request.
		assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
		((TextView) r.findViewById(R.id.cedit)).setText("广告");
		r.findViewById(R.id.btn_Report).performClick();
		// The loading dialog stays up while the report is sent and is closed once the screen
		// finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请稍候"));
		waitFor(r::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = server.store.find("illegals", "content", "广告");
		// The stored row holds topic i1, reply u1, reporter u2 and module I.
		assertEquals("i1/u1/u2/I", Store.str(row, "topicId") + "/" + Store.str(row, "replyId") + "/"
				+ Store.str(row, "userId") + "/" + Store.str(row, "module"));
	}

	@Test
	public void guestsAreSentToLoginAndRefusedReportsStayOpen() {
		KnowledgeContentActivity guest = page();
		// A guest's share still reports success, yet the log count checked below stays 0.
		shareSheet(guest).findViewById(R.id.text_BtnWeixin).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		reportReply(guest);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextIntent(guest).getComponent().getClassName());
		assertEquals(0, logs());

		// the reporter's account is gone on the server: its message shows and the dialog stays
		login("13800000002", "123456");
		KnowledgeContentActivity a = page();
		reportReply(a);
		ReportActivityDialog r = start(ReportActivityDialog.class, nextIntent(a));
		// Removing u2 after the dialog opens makes the server refuse the report; its message
		// shows, the dialog stays open and no illegals row is written.
		server.store.table("users").remove(server.store.user("u2"));
		((TextView) r.findViewById(R.id.cedit)).setText("广告");
		r.findViewById(R.id.btn_Report).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		assertTrue(server.store.table("illegals").isEmpty());
	}
}
