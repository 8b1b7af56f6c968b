/*
 * Logs in through the Sina and Tencent buttons using third-party identities that are supplied as
 * system properties. The first tap of a button authorizes and only shows a toast, and a second tap
 * logs in. The Sina test checks that the user row, the preferences and the push alias agree, and
 * that logging in again with the same identity reuses the user. The Tencent test checks that a
 * missing identity fails authorization until one is supplied.
 */
package com.lanlelio.sanfu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Log in with a Sina or Tencent Weibo identity from the sign-in stand-in. */
public class ThirdLoginTest extends AppTest {

	/**
	 * The names under which the test supplies an identity; every one of them is cleared after each
	 * test.
	 */
	private static final String[] KEYS = { "sharesdk.SinaWeibo.userId", "sharesdk.SinaWeibo.userName",
			"sharesdk.SinaWeibo.userIcon", "sharesdk.TencentWeibo.userId", "sharesdk.TencentWeibo.userName" };

	/**
	 * Clears the properties after every test, since they are JVM-wide and would otherwise carry
	 * one test's identity into the next.
	 */
	@After
	public void clearIdentities() {
		for (String k : KEYS) {
			System.clearProperty(k);
		}
	}

	@Test
	public void sinaIdentityCreatesThenFindsUser() throws Exception {
		System.setProperty("sharesdk.SinaWeibo.userId", "sina-42");
		System.setProperty("sharesdk.SinaWeibo.userName", "微博达人");
		System.setProperty("sharesdk.SinaWeibo.userIcon", "http://tp.sinaimg.example/42.jpg");
		LoginActivity a = start(LoginActivity.class, new Intent());
		a.findViewById(R.id.imgbtn_Sina).performClick();
		// The first tap only authorizes and asks for a second tap of the same button; the second
		// tap creates the user and logs in.
		waitFor(() -> "鉴权成功,再次点击新浪按钮登录".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.imgbtn_Sina).performClick();
		SharedPreferences user = context().getSharedPreferences("user", 0);
		waitFor(() -> user.getBoolean("isStateLogined", false));
		assertTrue(a.isFinishing());
		Map<String, Object> u = server.store.find("users", "thirdId", "sina-42");
		assertEquals("weibo", Store.str(u, "thirdType"));
		assertEquals(Store.str(u, "id"), user.getString("userId", null));
		assertEquals("微博达人", user.getString("nickname", null));
		assertEquals("http://tp.sinaimg.example/42.jpg", user.getString("headUrl", null));
		assertTrue(user.getBoolean("isThirdLogin", false));
		// LoginTest.alias() must return the new user's id.
		assertEquals(Store.str(u, "id"), LoginTest.alias());

		// Counts the users, then wipes the preferences to log out. A single tap then logs in again
		// with the same identity, and the user count must stay unchanged.
		int users = server.store.table("users").size();
		user.edit().clear().commit();
		LoginActivity again = start(LoginActivity.class, new Intent());
		again.findViewById(R.id.imgbtn_Sina).performClick();
		waitFor(() -> user.getBoolean("isStateLogined", false));
		assertEquals(users, server.store.table("users").size());
		assertEquals(Store.str(u, "id"), user.getString("userId", null));
	}

	@Test
	public void tencentWithoutIdentityFailsThenLogsIn() {
		// No identity properties are set, so authorization fails and nothing is logged in.
		LoginActivity a = start(LoginActivity.class, new Intent());
		a.findViewById(R.id.imgbtn_Tencent).performClick();
		waitFor(() -> "鉴权失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		SharedPreferences user = context().getSharedPreferences("user", 0);
		assertFalse(user.getBoolean("isStateLogined", false));

		System.setProperty("sharesdk.TencentWeibo.userId", "tqq-7");
		System.setProperty("sharesdk.TencentWeibo.userName", "腾讯用户");
		a.findViewById(R.id.imgbtn_Tencent).performClick();
		waitFor(() -> "鉴权成功,再次点击腾讯按钮登录".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.imgbtn_Tencent).performClick();
		waitFor(() -> user.getBoolean("isStateLogined", false));
		// The Tencent identity is stored with thirdType "tqq", where the Sina one used "weibo".
		assertEquals("tqq", Store.str(server.store.find("users", "thirdId", "tqq-7"), "thirdType"));
		assertEquals("腾讯用户", user.getString("nickname", null));
	}
}
