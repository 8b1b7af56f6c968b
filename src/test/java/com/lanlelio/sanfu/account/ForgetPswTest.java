/*
 * Tests the forgotten password screen reached from the login screen. One test requests an SMS
 * code, reads it from the server's smsCodes store, commits a new password, and then checks that
 * login with the earlier password is refused while the new one logs in as u3. The other test
 * checks the refusal toast for each bad field, an unknown phone and a wrong code. It also checks
 * that a wrong code leaves the stored password hash unchanged.
 */
package com.lanlelio.sanfu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.ForgetPswActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A forgotten password reset with the SMS code; the new one works, the old one not. */
public class ForgetPswTest extends AppTest {

	private ForgetPswActivity open() {
		// Checks that the login screen's forgot button starts ForgetPswActivity, then opens it
		// with that exact intent.
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.imgbtn_ForgetPsw).performClick();
		Intent next = nextIntent(login);
		assertEquals(ForgetPswActivity.class.getName(), next.getComponent().getClassName());
		return start(ForgetPswActivity.class, next);
	}

	private void fill(ForgetPswActivity a, String code, String psw, String psw2) {
		((TextView) a.findViewById(R.id.edit_VerCode)).setText(code);
		((TextView) a.findViewById(R.id.cedit_Password)).setText(psw);
		((TextView) a.findViewById(R.id.cedit_PasswordAgain)).setText(psw2);
	}

	private String code(String phone) {
		// Reads the code the server stored for the phone, so the test needs no SMS.
		return Store.str(server.store.find("smsCodes", "phone", phone), "code");
	}

	private void tryLogin(String password, String toast) {
		LoginActivity a = start(LoginActivity.class, new Intent());
		((TextView) a.findViewById(R.id.cedit_Username)).setText("13800000003");
		((TextView) a.findViewById(R.id.edit_Password)).setText(password);
		a.findViewById(R.id.btn_Login).performClick();
		// Waits rather than asserting at once, because the answer arrives through the network
		// threads.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void resetPasswordThenOnlyNewOneWorks() {
		ForgetPswActivity a = open();
		assertFalse(a.findViewById(R.id.btn_Commit).isEnabled());
		((TextView) a.findViewById(R.id.cedit_Phone)).setText("13800000003");
		a.findViewById(R.id.btn_GetVerCode).performClick();
		// Commit turns on only after a code request succeeds, so waiting for it waits for the
		// server's answer.
		waitFor(() -> a.findViewById(R.id.btn_Commit).isEnabled());
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		fill(a, code("13800000003"), "newpass1", "newpass1");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(a::isFinishing);
		assertEquals("密码重设成功", ShadowToast.getTextOfLatestToast());

		// The earlier password must now get the wrong-password toast.
		tryLogin("abc123", "密码错误");
		login("13800000003", "newpass1");
		assertEquals("u3", context().getSharedPreferences("user", 0).getString("userId", null));
	}

	@Test
	public void wrongFieldsAndCodesRefused() {
		ForgetPswActivity a = open();
		((TextView) a.findViewById(R.id.cedit_Phone)).setText("138000000");
		a.findViewById(R.id.btn_GetVerCode).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.cedit_Phone)).setText("13900000009");
		a.findViewById(R.id.btn_GetVerCode).performClick();
		waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.btn_Commit).isEnabled());
		assertTrue(a.findViewById(R.id.btn_GetVerCode).isEnabled());

		((TextView) a.findViewById(R.id.cedit_Phone)).setText("13800000003");
		a.findViewById(R.id.btn_GetVerCode).performClick();
		waitFor(() -> a.findViewById(R.id.btn_Commit).isEnabled());
		// These cases are asserted without waiting, so each is refused before any answer is
		// needed. A one-character code gets past the empty-code check to the password checks.
		String[][] cases = { { "", "newpass1", "newpass1", "请输入验证码" }, { "1", "new", "new", "密码长度为6到16位" },
				{ "1", "newpass1", "newpass2", "两次输入的密码不一致" } };
		for (String[] k : cases) {
			fill(a, k[0], k[1], k[2]);
			a.findViewById(R.id.btn_Commit).performClick();
			assertEquals(k[3], ShadowToast.getTextOfLatestToast());
		}
		// This code is sure to differ from the sent one: 000001 when the sent code is 000000,
		// otherwise 000000.
		fill(a, code("13800000003").equals("000000") ? "000001" : "000000", "newpass1", "newpass1");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The stored hash must still equal the account's earlier value.
		assertEquals("e99a18c428cb38d5f260853678922e03",
				Store.str(server.store.find("users", "code", "13800000003"), "pwd"));
	}
}
