/*
 * Signs a user in, opens the profile page from the main screen's profile tab, and presses its
 * log-off button. It then checks four things: the profile page finishes, the "user" preferences
 * drop the logged-in flag, the main activity forgets the user's id and password, and the profile
 * tab falls back to its sign-in prompt while no longer showing the nickname.
 */
package com.lanlelio.sanfu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.UserinfoActivity;

import org.junit.Test;

/** Log out: the profile page's log-off button; the main screen drops the login state. */
public class LogoutTest extends AppTest {

	@Test
	public void logOffFromProfileShowsLoginAgain() {
		login("13800000002", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Me).performClick();
		// Waiting for the nickname makes sure the profile tab has loaded the user's data before
		// the username row is tapped.
		waitFor(() -> showsText(main.getWindow().getDecorView(), "小美"));
		main.findViewById(R.id.fragment_me_textview_username).performClick();
		Intent next = nextIntent(main);
		assertEquals(UserinfoActivity.class.getName(), next.getComponent().getClassName());

		UserinfoActivity info = start(UserinfoActivity.class, next);
		settle(300);
		info.findViewById(R.id.person_info_log_off_btn).performClick();
		settle(100);
		assertTrue(info.isFinishing());
		// The default of true makes this fail if the key was removed instead of being stored as
		// false.
		assertFalse(context().getSharedPreferences("user", 0).getBoolean("isStateLogined", true));
		assertNull(main.getUserId_2());
		assertNull(main.getUserPsw());
		assertTrue(showsText(main.getWindow().getDecorView(), "点击登录"));
		assertFalse(showsText(main.getWindow().getDecorView(), "小美"));
	}
}
