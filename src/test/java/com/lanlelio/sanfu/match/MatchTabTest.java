/*
 * Drives the match tab of the main screen through the MatchAppTest helpers against the server's
 * store. Each test logs in or changes store rows, taps real views or sends touch events, and lets
 * the main looper run with settle or waitFor. It then checks the shown text or the intent the
 * screen started. Started screens are launched by hand from the recorded intent with start,
 * because Robolectric only records them. Store changes come before the tab is opened, so the pages
 * load the changed rows.
 */
package com.lanlelio.sanfu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.PublishTopicActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.CompetitionActivity;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchAgreementActivity;
import com.lanlelio.sanfu.activity.match.MatchCompeteDetailActivity;
import com.lanlelio.sanfu.activity.match.MatchSingleActivity;
import com.lanlelio.sanfu.dialog.MatchQuaDialog;

import org.junit.Test;

/** The match tab with its channels, ad banner, rematch and final lists, and the qualification prompt. */
public class MatchTabTest extends MatchAppTest {

	/** An image of the first ad in the banner (the banner loops, so pages k and k + 2 show the same ad). */
	private View firstAdImage(View page) {
		// The banner keeps one child per page; the tag is unboxed as an Integer, so a page image
		// without a tag throws instead of being skipped.
		ViewGroup ads = (ViewGroup) page.findViewById(R.id.autoviewpager_ad);
		for (int k = 0; k < ads.getChildCount(); k++) {
			View img = ads.getChildAt(k).findViewById(R.id.adImg);
			if ((Integer) img.getTag() % 2 == 0) {
				return img;
			}
		}
		// Reached when no page image carries an even tag, for example before the banner has built
		// its pages.
		throw new AssertionError("no ad shown");
	}

	@Test
	public void showsChannelsAdsRematchAndFinalEntries() {
		login("13800000001", "123456");
		MainActivity main = matchTab();
		ViewGroup tabs = (ViewGroup) tabView(main, R.id.mRadioGroup_content);
		assertEquals(5, tabs.getChildCount());
		assertTrue(showsText(tabs, "街舞大赛") && showsText(tabs, "跑步视频赛"));
		View page = page(main, 0);
		assertTrue(showsText(page, "复赛\n晋级抢位！"));
		// Entry rows come in asynchronously, so this polls until all three show; the full-width
		// space inside the scene label is part of the text and must match exactly.
		waitFor(() -> showsText(page, "参赛者：小美") && showsText(page, "参赛者：阿飞") && showsText(page, "情　景：舞台"));

		// The indicator holds one dot per ad, and it is only complete once the banner's progress
		// bar is gone; two dots are expected here.
		waitFor(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.layout_indicator)).getChildCount());
		firstAdImage(page).performClick();
		// The click handler starts its activity on the looper, so settle runs it before nextIntent
		// reads the recorded intent.
		settle(50);
		Intent ad = nextIntent(main);
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertTrue(ad.getDataString().contains("toMatchDetail.action?fdMatchTypeId=t4"));

		// a tap on the header, without a drag, leaves it open
		View header = page.findViewById(R.id.sticky_header);
		// Down and up at the same point (50, 10), 50 ms apart and with no move in between, make a
		// tap; the header must keep the height it had before.
		int open = header.getHeight();
		long t = SystemClock.uptimeMillis();
		page.findViewById(R.id.stickyLayout).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		page.findViewById(R.id.stickyLayout).onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 10, 0));
		settle(50);
		assertEquals(open, header.getHeight());

		// Page 1 is the video channel; its finals button hides the floating enter image and its
		// rematch button shows it again.
		View video = page(main, 1);
		video.findViewById(R.id.btn_Finals).performClick();
		settle(50);
		assertEquals(View.GONE, tabView(main, R.id.suspension_img).getVisibility());
		waitFor(() -> showsText(video, "决赛\n巅峰对决！") && showsText(video, "参赛者：莉莉"));
		// The negative check makes sure a scene from outside this finals list does not appear.
		assertTrue(showsText(video, "情　景：男子组") && !showsText(video, "硬拉"));
		video.findViewById(R.id.btn_Rematch).performClick();
		settle(50);
		assertEquals(View.VISIBLE, tabView(main, R.id.suspension_img).getVisibility());
		waitFor(() -> showsText(video, "复赛\n鸡冻谢幕！") && showsText(video, "情　景：健身房"));
	}

	/** A second start builds the saved columns before the network answer replaces them. */
	@Test
	public void aSecondStartShowsTheSavedChannelsThenTheAnswer() {
		// Robolectric's controller is used so that the first screen can be paused and stopped,
		// letting it keep its channel data before a second MainActivity starts.
		org.robolectric.android.controller.ActivityController<MainActivity> first = org.robolectric.Robolectric
				.buildActivity(MainActivity.class, new Intent()).setup();
		first.get().findViewById(R.id.img_Match).performClick();
		settle(300);
		first.pause().stop();
		MainActivity again = start(MainActivity.class, new Intent());
		again.findViewById(R.id.img_Match).performClick();
		// The longer settle lets both the saved columns and the network answer apply before the
		// channel count and first page are checked.
		settle(500);
		assertEquals(5, ((ViewGroup) tabView(again, R.id.mRadioGroup_content)).getChildCount());
		assertTrue(showsText(page(again, 0), "参赛者：小美"));
	}

	/** A channel with no match yet has no entry list; its phase and series buttons do nothing. */
	@Test
	public void aChannelWithoutMatchesIgnoresItsButtons() {
		// Takes the id of the second match type in module "1" and deletes every match of it, so
		// the channel on page 1 has no entries.
		Object channel = server.store.where("matchTypes", "modules", "1").get(1).get("id");
		server.store.table("matches").removeIf(m -> channel.equals(m.get("matchTypeId")));
		View page = page(matchTab(), 1);
		settle(300);
		page.findViewById(R.id.btn_Finals).performClick();
		page.findViewById(R.id.btn_BoyIndex).performClick();
		// The only check is that the page is still shown after both clicks, meaning nothing failed
		// or moved away.
		assertTrue(page.isShown());
	}

	@Test
	public void enteringAsksToLogInAndThePushedPromptShowsOnce() {
		// No login yet, so tapping the floating enter image starts LoginActivity instead of
		// entering.
		MainActivity guest = matchTab();
		tabView(guest, R.id.suspension_img).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(guest).getComponent().getClassName());

		login("13800000002", "123456");
		// Builds the push service's custom-message broadcast for the app's package with type "9";
		// the receiver stores the flag in a per-user preference file named after u2.
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.lanlelio.sanfu")
				.setPackage("com.lanlelio.sanfu").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"9\"}");
		context().sendBroadcast(push);
		settle(100);
		assertTrue(context().getSharedPreferences("match_qua_u2", 0).getBoolean("hasQua", false));
		MainActivity main = matchTab();
		// The set flag makes the tab show the dialog; tapping its box closes it and clears the
		// flag, so it won't show again.
		MatchQuaDialog dialog = waitQuaDialog("你还没有参赛资格：请先在广场发布一张本赛事的照片");
		dialog.findViewById(R.id.layout_match_prompt_box).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(context().getSharedPreferences("match_qua_u2", 0).getBoolean("hasQua", true));
		main.finish();
	}

	@Test
	public void matchDetailThenAgreementLeadToPublishing() {
		// The extras copy what the square passes: type id t3, its name, and isVideo as the string
		// "0".
		Intent fromSquare = new Intent().putExtra("id", "t3").putExtra("name", "瑜伽").putExtra("isVideo", "0");
		MatchCompeteDetailActivity detail = start(MatchCompeteDetailActivity.class, fromSquare);
		assertTrue(showsText(detail.getWindow().getDecorView(), "赛事详情"));
		// The WebView shadow records the last URL loaded; only its end is compared, so the host
		// isn't fixed by the test.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.agree_wv_content)).getLastLoadedUrl()
				.endsWith("WeiXinAction!toMatchDetail.action?fdMatchTypeId=t3"));
		detail.findViewById(R.id.agreement_btn_sure).performClick();
		// Confirming finishes the detail screen while it starts the agreement; the agreement is
		// then started from the recorded intent.
		assertTrue(detail.isFinishing());
		MatchAgreementActivity agreement = start(MatchAgreementActivity.class, nextIntent(detail));
		assertTrue(showsText(agreement.getWindow().getDecorView(), "参赛协议"));
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.agree_wv_content)).getLastLoadedUrl()
				.endsWith("WeiXinAction!toAgreement.action?fdMatchTypeId=t3"));
		agreement.findViewById(R.id.agreement_btn_sure).performClick();
		// id, name and isVideo pass unchanged from detail through agreement to the publishing
		// screen.
		Intent publish = nextIntent(agreement);
		assertEquals(PublishTopicActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("t3", publish.getStringExtra("id"));
		assertEquals("瑜伽", publish.getStringExtra("name"));
		assertEquals("0", publish.getStringExtra("isVideo"));
	}

	/** The single match page as the big type's column on the match tab (MatchFragmentTwo) opens it for the list's row. */
	private MatchSingleActivity single(MainActivity main, int row) {
		// Waits for more than four rows so rows 1 and 3 exist; performItemClick is given a null
		// view and goes by position, and the started single page is launched from the recorded
		// intent.
		ListView list = bigTypePage(main, "match", "赛事");
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		list.performItemClick(null, row, 0);
		MatchSingleActivity a = start(MatchSingleActivity.class, nextIntent(main));
		// the page's match type has come (its entries and the enter button use it)
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Content") != null);
		return a;
	}

	@Test
	public void singleMatchPageWithItsEntriesAndEntering() {
		login("13800000003", "abc123");
		MainActivity main = matchTab();
		// Row 1 is the dance match; its rematch entry opens the contestant screen with rematch id
		// r1.
		MatchSingleActivity dance = single(main, 1);
		View title = dance.findViewById(R.id.match_single_activity_title);
		assertTrue(showsText(title, "街舞大赛") && showsText(title, "我要参赛"));
		waitFor(() -> showsText(dance.getWindow().getDecorView(), "参赛者：阿飞"));
		tapEntry(dance.getWindow().getDecorView(), "参赛者：阿飞");
		Intent entry = nextIntent(dance);
		assertEquals(ContestantsInfoActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("r1", entry.getStringExtra("fdRematchId"));
		// Registration for this round is closed, so the title's enter button shows the prompt
		// dialog; once the finals button is pressed, the enter button is hidden.
		title.findViewById(R.id.btn_titlebar_right).performClick();
		waitQuaDialog("本轮比赛报名已截止");
		dance.findViewById(R.id.btn_Finals).performClick();
		assertEquals(View.GONE, title.findViewById(R.id.btn_titlebar_right).getVisibility());

		MatchSingleActivity photo = single(main, 3);
		photo.findViewById(R.id.btn_titlebar_right).performClick();
		// Row 3 is open for entry; the start follows a server answer, so waitIntent polls for it,
		// and the intent carries m4 and a video flag of "0".
		Intent enter = waitIntent(photo);
		assertEquals(CompetitionActivity.class.getName(), enter.getComponent().getClassName());
		assertEquals("m4", enter.getStringExtra("fdMatchTypeId"));
		assertEquals("0", enter.getStringExtra("fdIsVideo"));
	}
}
