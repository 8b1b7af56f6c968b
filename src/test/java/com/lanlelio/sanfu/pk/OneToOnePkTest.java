/*
 * Checks a one-to-one PK from start to finish: a topic's PK button on the square opens
 * AccostPKActivity, the challenger answers with one of his already published topics, and then
 * users vote. openPk starts the page and waits for a toast or for either the unanswered layout
 * (layout_NoToUser) or the answered one (layout_ToUser). The popup helper finds buttons in the
 * latest popup window. answer skips the topic-choice page by handing the PK page a PK_SUCCESS
 * result carrying a chat id. The second test covers the refusals: not logged in, answering your
 * own PK, committing with nothing chosen, reusing a topic and an unknown topic, and it also opens
 * the rules page.
 */
package com.lanlelio.sanfu.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.AccostPKActivity;
import com.lanlelio.sanfu.activity.accost.PKChoiceTopicActivity;
import com.lanlelio.sanfu.activity.me.MyPKListActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** A one-to-one PK topic opened from the square, answered with a topic already published, then voted on. */
public class OneToOnePkTest extends AppTest {

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private AccostPKActivity openPk(String chatId) {
		ShadowToast.reset();
		AccostPKActivity pk = start(AccostPKActivity.class, new Intent().putExtra("id", chatId));
		// The wait ends on a toast (for example an unknown topic) or on whichever layout matches
		// the PK's state.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || pk.findViewById(R.id.layout_NoToUser).getVisibility() == View.VISIBLE
				|| pk.findViewById(R.id.layout_ToUser).getVisibility() == View.VISIBLE);
		return pk;
	}

	private View popup(int id) {
		// Popups are not part of the activity's view tree, so the button is looked up in the
		// content view of the latest popup window the application shows.
		return shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Taps "answer", picks an already published topic, and hands the choice back to the PK page. */
	private void answer(AccostPKActivity pk, String chatId) {
		pk.findViewById(R.id.squimg_ToPk).performClick();
		popup(R.id.popbtn_ChoicePublish).performClick();
		// Answers the PK page's pending request with the result the choice page would send, so the
		// choice page itself never runs; settle gives the page time to act on it.
		shadowOf(pk).receiveResult(nextIntent(pk), PKChoiceTopicActivity.PK_SUCCESS, new Intent().putExtra("chatId", chatId));
		settle(300);
	}

	@Test
	public void answerWithMyTopicThenVote() throws Exception {
		login("13800000002", "123456");
		// c01 is a one-to-one PK topic: its PK button on the square's first page opens the PK page
		MainActivity main = start(MainActivity.class, new Intent());
		squarePkButton(main, "今晚体育馆三对三").performClick();
		settle(0);
		Intent open = nextIntent(main);
		assertEquals("c01", open.getStringExtra("id"));
		AccostPKActivity pk = start(AccostPKActivity.class, open);
		// An unanswered PK shows only the author's side, and the opponent layout stays INVISIBLE
		// (not GONE).
		waitFor(() -> pk.findViewById(R.id.layout_NoToUser).getVisibility() == View.VISIBLE);
		assertEquals("阿飞", text(pk, R.id.text_Username));
		assertEquals("胜利: 3", text(pk, R.id.text_UserWin));
		assertEquals("#周末约球#", text(pk, R.id.text_UserTopic));
		assertEquals(View.INVISIBLE, pk.findViewById(R.id.layout_ToUser).getVisibility());

		pk.findViewById(R.id.squimg_ToPk).performClick();
		popup(R.id.popbtn_ChoicePublish).performClick();
		Intent choose = nextIntent(pk);
		PKChoiceTopicActivity choice = start(PKChoiceTopicActivity.class, choose);
		ListView list = (ListView) choice.findViewById(R.id.dropDownListView);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		assertTrue(showsText(list, "每天两百个投篮"));
		// Only the rows the list has laid out are searched, and the row whose topic label is
		// "#投篮练习#" is selected by its image.
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(R.id.text_Topic_1);
			if (t != null && ((TextView) t).getText().toString().equals("#投篮练习#")) {
				list.getChildAt(i).findViewById(R.id.squimg_1).performClick();
			}
		}
		choice.findViewById(R.id.btn_Commit).performClick();
		assertTrue(choice.isFinishing());
		// Commit finishes the choice page with PK_SUCCESS and the chosen chat id, c02, which the
		// PK page gets next.
		assertEquals(PKChoiceTopicActivity.PK_SUCCESS, shadowOf(choice).getResultCode());
		Intent picked = shadowOf(choice).getResultIntent();
		assertEquals("c02", picked.getStringExtra("chatId"));

		// Passes the choice page's real result back to the PK page, which links c01 and c02 into a
		// PK on the server.
		shadowOf(pk).receiveResult(choose, PKChoiceTopicActivity.PK_SUCCESS, picked);
		waitFor(() -> pk.findViewById(R.id.layout_ToUser).getVisibility() == View.VISIBLE);
		assertEquals("小美", text(pk, R.id.text_ToUsername));
		assertEquals("每日PK挑战", text(pk, R.id.title));
		waitFor(() -> text(pk, R.id.text_CountDown).matches("23.5\\d"));
		List<Map<String, Object>> pks = server.store.table("pks");
		assertEquals(1, pks.size());
		// The stored PK lists the challenged topic first and the answering topic second.
		assertEquals("[c01, c02]", pks.get(0).get("chatIds").toString());

		pk.findViewById(R.id.text_ToUserLike).performClick();
		waitFor(() -> text(pk, R.id.text_ToUserLike).equals("5"));
		// The vote went to the answering side only; the author's count stays at 0.
		assertEquals("0", text(pk, R.id.text_UserLike));
		assertEquals(1, server.store.where("pkVotes", "chatId", "c02").size());
		screenshot(pk, "pk_one_to_one");

		// one vote per user and PK; a new look at the PK shows the server's counts
		pk.findViewById(R.id.text_UserLike).performClick();
		waitFor(() -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
		// Opening the page by the answering topic's id shows the same PK, with the server's counts
		// and the author on the left.
		AccostPKActivity again = openPk("c02");
		assertEquals("5", text(again, R.id.text_ToUserLike));
		assertEquals("阿飞", text(again, R.id.text_Username));

		// the author finds the PK among his PKs; a row without a four-person PK image opens this page
		login("13800000001", "123456");
		MyPKListActivity mine = start(MyPKListActivity.class, new Intent());
		ListView minePks = (ListView) mine.findViewById(R.id.fragment_me_my_topic_dropdownlv);
		waitFor(() -> minePks.getAdapter() != null && row(minePks, "今晚体育馆三对三") != null);
		// Tapping a row's PK area goes back to this page for the challenged topic, c01.
		row(minePks, "今晚体育馆三对三").findViewById(R.id.layout_Pk).performClick();
		settle(0);
		Intent minePk = nextIntent(mine);
		assertEquals(AccostPKActivity.class.getName(), minePk.getComponent().getClassName());
		assertEquals("c01", minePk.getStringExtra("id"));
	}

	@Test
	public void refusedAnswersAndRulePage() {
		// not logged in: to the login page
		AccostPKActivity pk = openPk("c01");
		// Not logged in, answering only raises the login toast and opens LoginActivity.
		pk.findViewById(R.id.squimg_ToPk).performClick();
		assertEquals(context().getString(R.string.toast_please_login), ShadowToast.getTextOfLatestToast());
		assertEquals("com.lanlelio.sanfu.activity.login.LoginActivity", nextIntent(pk).getComponent().getClassName());

		// the PK rules
		pk.findViewById(R.id.imgbtn_PkRule).performClick();
		AgreementActivity rules = start(AgreementActivity.class, nextIntent(pk));
		String url = shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl();
		// The rules page loads the server's rule address for this topic, with the chat id as
		// fdChatId.
		assertTrue(url, url.contains("MatchTypeAction!viewPkRule.action?fdChatId=c01"));

		// the author cannot answer his own PK
		login("13800000001", "123456");
		pk = openPk("c01");
		pk.findViewById(R.id.squimg_ToPk).performClick();
		// The author of c01 cannot answer it; the page toasts and does not open the popup's next
		// step.
		assertEquals("自己不能和自己PK", ShadowToast.getTextOfLatestToast());

		// nothing chosen
		PKChoiceTopicActivity choice = start(PKChoiceTopicActivity.class, new Intent());
		// Committing with no topic selected is refused, and the page stays open.
		choice.findViewById(R.id.btn_Commit).performClick();
		assertEquals("您还未选择", ShadowToast.getTextOfLatestToast());

		// a topic already used to answer another PK
		answer(openPk("c02"), "c05");
		assertEquals(1, server.store.table("pks").size());
		answer(openPk("c04"), "c05");
		assertEquals("该话题已参加过PK", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.table("pks").size());
		// "x99" is not a topic, so the page only toasts.
		openPk("x99");
		assertEquals("该话题不存在", ShadowToast.getTextOfLatestToast());
	}
}
