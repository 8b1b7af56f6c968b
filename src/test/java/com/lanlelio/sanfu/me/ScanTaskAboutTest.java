/*
 * Checks the scan entry on the me page, the task and coupon web pages opened from a system
 * message, and the version check on start and on the about screen. scan fires the scanner intent,
 * answers it with a code in SCAN_RESULT and opens the result screen. page builds a SystemMsgBean,
 * starts its detail screen and taps look, returning the task screen or null when only a toast
 * appears. updateDialog picks the UpdateVersionDialog out of the dialogs Robolectric has recorded
 * as shown.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.MySweepResultActivity;
import com.lanlelio.sanfu.activity.me.MyTaskActivity;
import com.lanlelio.sanfu.activity.me.SettingAboutAppActivity;
import com.lanlelio.sanfu.activity.me.SystemMsgDetailActivity;
import com.lanlelio.sanfu.bean.SystemMsgBean;
import com.lanlelio.sanfu.dialog.UpdateVersionDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My tasks and coupons, the scan result, about and the version check. */
public class ScanTaskAboutTest extends MeTest {

	private MySweepResultActivity scan(MainActivity main, String code) {
		main.findViewById(R.id.me_layout_my_sweep).performClick();
		Intent scanner = nextIntent(main);
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// The scanned code is read as a user id: u3, u2 and an unknown id are tried below.
		shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return open(main, MySweepResultActivity.class);
	}

	@Test
	public void scannedUserIsShownAndFollowed() {
		MainActivity main = meTab();
		MySweepResultActivity r = scan(main, "u3");
		waitFor(() -> text(r, R.id.sweep_result_name).equals("大卫"));
		tap(r, R.id.sweep_result_sure_add_friend);
		waitFor(r::isFinishing);
		assertEquals("添加成功", toast());
		// The follow is stored as an attentions row from u1 to u3.
		assertTrue(server.store.where("attentions", "userId", "u1").stream().anyMatch(a -> "u3".equals(a.get("toUserId"))));

		MySweepResultActivity again = scan(main, "u2");
		waitFor(() -> text(again, R.id.sweep_result_name).equals("小美"));
		tap(again, R.id.sweep_result_sure_add_friend);
		// u1 already follows u2 in the fixture, so a second follow is refused.
		waitFor(() -> "您已经关注过TA了".equals(toast()));

		scan(main, "not-a-user");
		waitFor(() -> "没有找到该用户".equals(toast()));
	}

	private MyTaskActivity page(String type, String content) {
		SystemMsgBean msg = new SystemMsgBean();
		msg.setFdType(type);
		msg.setContent(content);
		msg.setDatetime("2020-01-01 10:00:00");
		SystemMsgDetailActivity d = start(SystemMsgDetailActivity.class,
				new Intent(context(), SystemMsgDetailActivity.class).putExtra("msg", msg));
		tap(d, R.id.btn_look);
		// Look either starts a page or only shows a toast. The wait ends on whichever comes first,
		// and null is returned when no page was started.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null || toast() != null);
		return shadowOf(d).peekNextStartedActivity() == null ? null : open(d, MyTaskActivity.class);
	}

	@Test
	public void taskAndCouponPagesOpenWithAToken() {
		login("13800000001", "123456");
		MyTaskActivity task = page("9", "新任务");
		assertEquals("我的任务", text(task, R.id.title));
		String url = shadowOf((WebView) task.findViewById(R.id.task_webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("AppTaskAction!taskList.action?token="));
		// Adding 6 skips the text "token=", so the rest of the URL is the token id, which must map
		// to u1 in the tokens table.
		String token = url.substring(url.indexOf("token=") + 6);
		assertEquals("u1", server.store.find("tokens", "id", token).get("userId"));
		// fdType "9" opens the task page and "10" opens the coupon page.
		MyTaskActivity coupon = page("10", "新优惠券");
		assertEquals("我的优惠券", text(coupon, R.id.title));
		assertTrue(shadowOf((WebView) coupon.findViewById(R.id.task_webView)).getLastLoadedUrl()
				.contains("WeiXinAction!toMyCoupon.action?token="));

		// Changing the stored password makes the token request fail, so look starts no page and a
		// login error toast appears.
		user("u1").put("pwd", "changed elsewhere");
		assertNull(page("9", "新任务"));
		assertEquals("用户名或密码错误", toast());
	}

	private Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UpdateVersionDialog) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void aboutAndStartCheckTheVersion() {
		MainActivity main = meTab();
		settle(500);
		// With the stored version equal to the app's 1.0, start shows no dialog, the about point
		// stays hidden and the update button is disabled.
		assertNull(updateDialog());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.me_about_app_point).getVisibility());
		main.findViewById(R.id.me_layout_about_app).performClick();
		SettingAboutAppActivity same = open(main, SettingAboutAppActivity.class);
		waitFor(() -> text(same, R.id.about_app_latest_version).equals("当前已是最新版本"));
		assertEquals("1.0 版本", text(same, R.id.about_app_version));
		assertFalse(same.findViewById(R.id.about_app_update_version_btn).isEnabled());

		// Raising the version to 1.1 makes a freshly started MainActivity show the dialog.
		// Confirming closes it and starts a view of the download address.
		server.store.find("versions", "type", "A").put("version", "1.1");
		MainActivity newer = start(MainActivity.class, new Intent());
		waitFor(() -> updateDialog() != null);
		Dialog d = updateDialog();
		d.findViewById(R.id.layout_btn_commit).performClick();
		assertFalse(d.isShowing());
		assertEquals("http://app.sportsquare.example/app_match/download/sanfu.apk", nextIntent(newer).getDataString());
		newer.findViewById(R.id.img_Me).performClick();
		settle(200);
		assertEquals(View.VISIBLE, newer.findViewById(R.id.me_about_app_point).getVisibility());
		newer.findViewById(R.id.me_layout_about_app).performClick();
		SettingAboutAppActivity about = open(newer, SettingAboutAppActivity.class);
		waitFor(() -> text(about, R.id.about_app_latest_version).equals("发现新版本"));
		tap(about, R.id.about_app_update_version_btn);
		assertEquals(Intent.ACTION_VIEW, nextIntent(about).getAction());
		// 1.0.1 also counts as newer than 1.0.
		server.store.find("versions", "type", "A").put("version", "1.0.1");
		SettingAboutAppActivity patch = start(SettingAboutAppActivity.class, new Intent());
		waitFor(() -> text(patch, R.id.about_app_latest_version).equals("发现新版本"));

		// With no version row at all, the about screen reports that no version exists for this
		// terminal.
		server.store.table("versions").clear();
		start(SettingAboutAppActivity.class, new Intent());
		waitFor(() -> "没有该终端的版本".equals(toast()));
	}
}
