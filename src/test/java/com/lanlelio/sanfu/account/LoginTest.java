/*
 * Drives the login flow through Robolectric activities and checks what a successful or a refused
 * login leaves behind. The first test starts at MainActivity, follows the intent the me tab fires
 * into LoginActivity, and submits a seeded account. It then waits until the "user" shared
 * preferences report a login before checking the stored fields, MainActivity's getters and the
 * push alias. The second test feeds five bad input pairs to one LoginActivity in turn, waits for
 * each matching toast, and then checks that nothing was stored.
 */
package com.lanlelio.sanfu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in from the me tab; the user's fields in the "user" preferences; wrong input refused. */
public class LoginTest extends AppTest {

	/**
	 * Reads the private static sAlias field of JPushInterface by reflection, because the test
	 * compares it with the logged-in user id; getDeclaredField throws if no such field exists,
	 * which fails the test.
	 */
	static String alias() throws Exception {
		java.lang.reflect.Field f = cn.jpush.android.api.JPushInterface.class.getDeclaredField("sAlias");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	@Test
	public void loginFromMeTabSavesUserAndShowsIt() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.img_Me).performClick();
		// Lets the tab switch finish before the username view is looked up; 300 is the value
		// passed to settle.
		settle(300);
		main.findViewById(R.id.fragment_me_textview_username).performClick();
		// A guest tapping the username gets the "请先登录" toast and is sent on to LoginActivity, as
		// the next started intent shows.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent next = nextIntent(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class, next);
		((TextView) login.findViewById(R.id.cedit_Username)).setText("13800000001");
		((TextView) login.findViewById(R.id.edit_Password)).setText("123456");
		login.findViewById(R.id.btn_Login).performClick();
		SharedPreferences user = context().getSharedPreferences("user", 0);
		// Login completes asynchronously, so the test polls until isStateLogined turns true
		// instead of reading the preferences at once.
		waitFor(() -> user.getBoolean("isStateLogined", false));
		assertTrue(login.isFinishing());
		assertEquals("u1", user.getString("userId", null));
		assertEquals("阿飞", user.getString("nickname", null));
		assertEquals(320, user.getInt("integral", 0));
		assertFalse(user.getBoolean("isThirdLogin", true));
		assertEquals("u1", main.getUserId_2());
		assertEquals("13800000001", main.getUserName());
		// getUserPsw holds the MD5 of the typed password rather than the plain text, so it is
		// compared with the hash of "123456".
		assertEquals(Secret_MD5Utils.getMD5Str("123456"), main.getUserPsw());
		assertEquals("img/head1.png", main.getMyHeadUrl());
		assertEquals("u1", alias());

		// Pausing and resuming MainActivity, then settling, comes before the check for the
		// nickname; the check searches the whole decor view, so it does not depend on which view
		// holds the text.
		c.pause().resume();
		settle(500);
		assertTrue(showsText(main.getWindow().getDecorView(), "阿飞"));
	}

	@Test
	public void wrongInputOrAccountRefused() {
		LoginActivity a = start(LoginActivity.class, new Intent());
		// Each case is phone, password and expected toast: a ten-digit phone, a five-character
		// password, a password with a space, an unknown number and a wrong password, tried in that
		// order on the same activity.
		String[][] cases = { { "1380000000", "123456", "请输入正确的手机号" }, { "13800000001", "12345", "密码长度为6到16位" },
				{ "13800000001", "123 456", "密码不能包含空格" },
				{ "13900000009", "123456", "该用户不存在" }, { "13800000001", "654321", "密码错误" } };
		for (String[] k : cases) {
			((TextView) a.findViewById(R.id.cedit_Username)).setText(k[0]);
			((TextView) a.findViewById(R.id.edit_Password)).setText(k[1]);
			a.findViewById(R.id.btn_Login).performClick();
			// Waiting for the exact text works only because consecutive cases expect different
			// toasts; a repeated message would already be matched by the previous toast.
			waitFor(() -> k[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// After all five refusals the activity is still open, and no login flag or user id was
		// saved.
		assertFalse(a.isFinishing());
		assertFalse(context().getSharedPreferences("user", 0).getBoolean("isStateLogined", false));
		assertNull(a.getUserId_2());
	}
}
