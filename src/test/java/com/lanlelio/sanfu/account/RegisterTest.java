/*
 * Exercises registration reached from LoginActivity's register button: requesting an SMS code,
 * filling the form, accepting the agreement and committing. The server's store both supplies the
 * issued code and shows the resulting user row. The successful test reads the code out of the
 * "smsCodes" table, submits it, and waits for the "user" preferences to show a login; by then both
 * the register and login screens are finishing. The other tests check that the agreement page
 * loads its bundled HTML asset, and that each invalid field, an already registered phone and a
 * wrong code are refused with the matching toast and no user created.
 */
package com.lanlelio.sanfu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.login.register.RegisterActivity;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Register with the SMS code from the stand-in, then logged in; the agreement page. */
public class RegisterTest extends AppTest {

	private void type(RegisterActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Looks up the code the server stored for this phone; it returns null when there is no row,
	 * which the successful test asserts after registering.
	 */
	private String code(String phone) {
		Map<String, Object> r = server.store.find("smsCodes", "phone", phone);
		return r == null ? null : Store.str(r, "code");
	}

	/**
	 * Opens RegisterActivity the way a user would, by clicking the register button and starting
	 * the intent it fired, after checking that the intent targets RegisterActivity.
	 */
	private RegisterActivity open(LoginActivity login) {
		login.findViewById(R.id.btn_Register).performClick();
		Intent next = nextIntent(login);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return start(RegisterActivity.class, next);
	}

	@Test
	public void registerWithCodeThenLoggedIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		RegisterActivity a = open(login);
		type(a, R.id.cedit_Phone, "13900000009");
		a.findViewById(R.id.btn_security_code).performClick();
		// Once the code is sent, the code button shows a countdown and the phone field is
		// disabled.
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((TextView) a.findViewById(R.id.btn_security_code)).getText().toString().contains("秒后可重新获取"));
		assertFalse(a.findViewById(R.id.cedit_Phone).isEnabled());
		type(a, R.id.cedit_security_code, code("13900000009"));
		type(a, R.id.cedit_Name, "新人");
		type(a, R.id.cedit_Password, "pass99");
		type(a, R.id.cedit_PasswordAgain, "pass99");
		// Commit stays disabled until the agreement text is tapped, even with every field filled.
		assertFalse(a.findViewById(R.id.btn_Commit).isEnabled());
		a.findViewById(R.id.text_Agree).performClick();
		a.findViewById(R.id.btn_Commit).performClick();
		SharedPreferences user = context().getSharedPreferences("user", 0);
		waitFor(() -> user.getBoolean("isStateLogined", false));
		assertTrue(a.isFinishing());
		// A successful registration finishes the register screen and the login screen below it,
		// and saves the new user as logged in with the MD5 of the password.
		assertTrue(login.isFinishing());
		Map<String, Object> u = server.store.find("users", "code", "13900000009");
		assertEquals("新人", Store.str(u, "name"));
		assertEquals(Store.str(u, "id"), user.getString("userId", null));
		assertEquals("新人", user.getString("nickname", null));
		assertEquals(Secret_MD5Utils.getMD5Str("pass99"), user.getString("password", null));
		// The code row for this phone is no longer in the store after registering.
		assertNull(code("13900000009"));
	}

	@Test
	public void agreementPageOpens() throws Exception {
		RegisterActivity a = open(start(LoginActivity.class, new Intent()));
		a.findViewById(R.id.btn_ReadAgreement).performClick();
		Intent next = nextIntent(a);
		assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
		AgreementActivity page = start(AgreementActivity.class, next);
		// Robolectric's WebView shadow records the last URL passed to loadUrl, which shows the
		// page comes from the app's assets; the asset is then read to check that it contains
		// "用户协议".
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/agreement/agreement.html", url);
		java.io.InputStream in = context().getAssets().open("agreement/agreement.html");
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户协议"));
	}

	@Test
	public void wrongFieldsAndCodesRefused() {
		RegisterActivity a = open(start(LoginActivity.class, new Intent()));
		type(a, R.id.cedit_Phone, "1380000000");
		a.findViewById(R.id.btn_security_code).performClick();
		// A ten-digit phone is refused with no waitFor, so this toast appears synchronously on the
		// click.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.cedit_Phone, "13800000001");
		a.findViewById(R.id.btn_security_code).performClick();
		// A number that is already registered is refused asynchronously; afterwards the code
		// button is enabled again with its original label, so no countdown started.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.btn_security_code).isEnabled());
		assertEquals("获取验证码", ((TextView) a.findViewById(R.id.btn_security_code)).getText().toString());

		type(a, R.id.cedit_Phone, "13900000009");
		// Tapping the agreement text toggles it: two taps leave it off and Commit disabled, and a
		// third turns it back on for the field cases.
		a.findViewById(R.id.text_Agree).performClick();
		a.findViewById(R.id.text_Agree).performClick();
		assertFalse(a.findViewById(R.id.btn_Commit).isEnabled());
		a.findViewById(R.id.text_Agree).performClick();
		// Each case is code, nickname, password, repeat and expected toast; the toast is asserted
		// straight after the click with no waitFor, so each refusal happens synchronously. A
		// single-space nickname counts as missing.
		String[][] cases = { { "", "新人", "pass99", "pass99", "请输入验证码" }, { "123456", " ", "pass99", "pass99", "请输入昵称" },
				{ "123456", "新人", "pass9", "pass9", "密码长度为6到16位" },
				{ "123456", "新人", "pass99", "pass98", "两次输入的密码不一致" } };
		for (String[] k : cases) {
			type(a, R.id.cedit_security_code, k[0]);
			type(a, R.id.cedit_Name, k[1]);
			type(a, R.id.cedit_Password, k[2]);
			type(a, R.id.cedit_PasswordAgain, k[3]);
			a.findViewById(R.id.btn_Commit).performClick();
			assertEquals(k[4], ShadowToast.getTextOfLatestToast());
		}
		// Requests a real code for the unregistered number so that the later commit reaches the
		// server's code check.
		a.findViewById(R.id.btn_security_code).performClick();
		// the app has the answer (its toast would otherwise come after the next one)
		waitFor(() -> !a.findViewById(R.id.cedit_Phone).isEnabled());
		// Picks a six-digit code that differs from the stored one: "000001" if the stored code
		// happens to be "000000", and "000000" otherwise.
		String wrong = code("13900000009").equals("000000") ? "000001" : "000000";
		type(a, R.id.cedit_security_code, wrong);
		// Makes the repeat match "pass99" again after the last case, so the code is the only wrong
		// field.
		type(a, R.id.cedit_PasswordAgain, "pass99");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// No user row exists for the phone after the refused commit.
		assertNull(server.store.find("users", "code", "13900000009"));
	}
}
