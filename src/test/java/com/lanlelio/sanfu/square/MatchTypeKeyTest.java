/*
 * Drives the square's publish button through a match type that needs a key, checking each state of
 * the key dialog against the stub server's records. The helpers share the one MainActivity held in
 * main, so every start() must reassign it before they are used. tapPublish picks a column tab and
 * presses publish, keyDialog and shown read what the dialog currently shows, and next reduces the
 * next started intent to a class-and-id string for one-line assertions. The single test runs in
 * order through logged out, an open type, a wrong key, the right key, a remembered key and a
 * removed type.
 */
package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.PublishTopicActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.MatchCompeteDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Publishing in a match type may need a key (hasMatchTypeCode, verificationMatchTypeCode). */
public class MatchTypeKeyTest extends SquareBase {

	private MainActivity main;

	/**
	 * Selects the tab by its child index in the radio group, presses publish, then blocks until
	 * the publish view reports enabled, which the test takes as the sign that the tap's work is
	 * done.
	 */
	private void tapPublish(int tab) {
		((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(tab).performClick();
		View publish = main.findViewById(R.id.suspension_img);
		publish.performClick();
		waitFor(publish::isEnabled);
	}

	private Dialog keyDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so only a showing dialog is returned;
		// null means no key dialog is up.
		return d != null && d.isShowing() ? d : null;
	}

	private String shown(Dialog d, int id) {
		TextView v = (TextView) d.findViewById(id);
		return v.isShown() ? v.getText().toString() : null;
	}

	private String next() {
		Intent i = nextIntent(main);
		// For example, a PublishTopicActivity intent with extra id t1 gives its class name plus
		// ":t1", and an intent without the extra ends in ":null", as the login check expects.
		return i == null ? null : i.getComponent().getClassName() + ":" + i.getStringExtra("id");
	}

	@Test
	public void keyIsAskedOnceThenTheTypeOpens() {
		main = start(MainActivity.class, new Intent());
		waitFor(() -> page(main, "t1") != null);
		main.findViewById(R.id.suspension_img).performClick();
		assertEquals(context().getString(R.string.toast_please_login), toast());
		assertEquals(LoginActivity.class.getName() + ":null", next());

		login("13800000001", "123456");
		main = start(MainActivity.class, new Intent());
		// the square's loading dialog closes when its first page has loaded
		waitFor(() -> page(main, "t1") != null && keyDialog() == null);
		tapPublish(0);
		assertEquals(PublishTopicActivity.class.getName() + ":t1", next());
		assertNull(keyDialog());

		tapPublish(2);
		Dialog d = keyDialog();
		assertEquals("请输入邀请码瑜伽", shown(d, R.id.dialog_accost_tv_title));
		assertEquals("密钥请向圈主索取", shown(d, R.id.dialog_accost_tv_getkeyway_gray));
		d.findViewById(R.id.dialog_accost_btn_sure).performClick();
		assertEquals("请输入秘钥", toast());

		((TextView) d.findViewById(R.id.dialog_accost_et_keys)).setText("1234");
		d.findViewById(R.id.dialog_accost_btn_sure).performClick();
		waitFor(() -> "邀请码错误".equals(shown(d, R.id.dialog_accost_tv_title)));
		assertEquals("密钥错误，请重新输入", shown(d, R.id.dialog_accost_tv_getkeyway_white));
		// After a wrong key the input is hidden, and the next press of the same button only closes
		// the dialog, leaving matchTypeCodeUsers empty.
		assertFalse(d.findViewById(R.id.dialog_accost_et_keys).isShown());
		d.findViewById(R.id.dialog_accost_btn_sure).performClick();
		assertNull(keyDialog());
		assertTrue(server.store.table("matchTypeCodeUsers").isEmpty());

		tapPublish(2);
		Dialog d2 = keyDialog();
		((TextView) d2.findViewById(R.id.dialog_accost_et_keys)).setText("8888");
		d2.findViewById(R.id.dialog_accost_btn_sure).performClick();
		waitFor(() -> d2.findViewById(R.id.dialog_accost_btn_success_sure).isShown());
		assertEquals("验证成功，欢迎加入瑜伽", shown(d2, R.id.dialog_accost_tv_getkeyway_white));
		assertEquals(1, server.store.where("matchTypeCodeUsers", "userId", "u1").size());
		d2.findViewById(R.id.dialog_accost_btn_success_sure).performClick();
		assertNull(keyDialog());
		assertEquals(MatchCompeteDetailActivity.class.getName() + ":t3", next());

		// the server remembers the key: the next tap opens the publish page without asking
		tapPublish(2);
		assertNull(keyDialog());
		assertEquals(PublishTopicActivity.class.getName() + ":t3", next());

		// a type the server no longer has is refused with its message
		server.store.table("matchTypes").remove(server.store.find("matchTypes", "id", "t2"));
		tapPublish(1);
		assertEquals("该话题不存在", toast());
		assertNull(next());
	}
}
