/*
 * Checks the shake page: a shake on a topic finds three other players, FourPeoplePKActivity shows
 * the four, and starting the PK saves it and leads to the running-PK page. The accelerometer is
 * added to Robolectric's sensor manager and driven by hand, and page keeps the controller of the
 * one shake page currently open, so that an earlier page is destroyed and stops listening. shake
 * sends two readings 100 ms apart, and sounds reads the playback rates the page's sound pool
 * played. The tests check which outcomes remove the sensor listener (a match) and which keep it
 * (failures), along with logins, closed players and a player taken by a competing PK.
 */
package com.lanlelio.sanfu.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKActivity;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;
import com.lanlelio.sanfu.activity.accost.ShakePKActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A shake on a topic finds three other players; the four start a PK. */
public class ShakePkTest extends AppTest {

	private SensorManager sm() {
		return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
	}

	private ShadowSensorManager sensors() {
		return shadowOf(sm());
	}

	/**
	 * Only one shake page is kept alive, so sensor events reach just the page under test.
	 */
	private ActivityController<ShakePKActivity> page;

	/** Leaves the shake page open before, and opens one as the topic list's PK button does. */
	private ShakePKActivity openShake(String chatId) {
		// The shadow sensor manager provides no accelerometer by default, so one is added the
		// first time and reused after that.
		if (sm().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		if (page != null) {
			// Pausing, stopping and destroying the previous page lets its listener go before the
			// next page registers its own.
			page.pause().stop().destroy();
		}
		page = Robolectric.buildActivity(ShakePKActivity.class,
				new Intent().putExtra("id", chatId).putExtra("typeId", "t1").putExtra("activityMark", "AF")).setup();
		ShakePKActivity a = page.get();
		// Waits through reflection until the page's private sound map holds two loaded sounds, so
		// the shake sounds can be played and checked.
		waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(a, "soundPoolMap")).size() == 2);
		return a;
	}

	/** The phone shaken: two accelerometer readings 100 ms apart. */
	private void shake() {
		ShadowToast.reset();
		Sensor acc = sm().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first reading is the phone at rest, with only gravity (9.8) on z.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		settle(0);
		// Advances the main looper by 100 ms so the second, much larger reading arrives that much
		// later than the first.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 40, -20, 9.8f }).build());
	}

	private List<Float> sounds(ShakePKActivity a) {
		List<Float> rates = new ArrayList<Float>();
		SoundPool pool = ReflectionHelpers.getField(a, "mSoundPool");
		// Reads the shadow's private list of played sounds and keeps only each playback's rate, in
		// the order played.
		for (Object p : (List<?>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")) {
			rates.add(((org.robolectric.shadows.ShadowSoundPool.Playback) p).rate);
		}
		return rates;
	}

	@Test
	public void shakeMatchesFourPlayersWhoStartAPk() {
		login("13800000001", "123456");
		// the PK button of a topic in no PK opens the shake page for it
		MainActivity main = start(MainActivity.class, new Intent());
		squarePkButton(main, "新球鞋到货").performClick();
		settle(0);
		Intent open = nextIntent(main);
		assertEquals(ShakePKActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("c05|t1|AF", open.getStringExtra("id") + "|" + open.getStringExtra("typeId") + "|"
				+ open.getStringExtra("activityMark"));
		ShakePKActivity shake = openShake("c05");
		assertTrue(sensors().getListeners().size() > 0);
		shake();
		waitFor(() -> shadowOf(shake).peekNextStartedActivity() != null);
		// A match plays two sounds, the first at rate 1.2 and the second at 1.0.
		assertEquals("[1.2, 1.0]", sounds(shake).toString());
		// Once a match is found the page stops listening, so further shakes are ignored.
		assertTrue(sensors().getListeners().isEmpty());
		Intent found = nextIntent(shake);
		assertEquals(FourPeoplePKActivity.class.getName(), found.getComponent().getClassName());

		FourPeoplePKActivity four = start(FourPeoplePKActivity.class, found);
		assertEquals("阿飞", ((TextView) four.findViewById(R.id.text_Username_first)).getText().toString());
		for (String name : new String[] { "小美", "莉莉", "阿杰" }) {
			assertTrue(name, showsText(four.getWindow().getDecorView(), name));
		}
		assertTrue(showsText(four.getWindow().getDecorView(), "胜：0"));
		four.findViewById(R.id.pk_btn_startPK).performClick();
		waitFor(() -> four.isFinishing());
		assertEquals("PK开始", ShadowToast.getTextOfLatestToast());
		Intent pking = nextIntent(four);
		String group = pking.getStringExtra("fdGroupId");
		assertEquals(FourPeoplePKingActivity.class.getName(), pking.getComponent().getClassName());
		Map<String, Object> pk = server.store.find("pks", "id", group);
		// The saved PK links four chats, and both the shaken topic c05 and p01 are marked with its
		// id.
		assertEquals(4, ((List<?>) pk.get("chatIds")).size());
		assertEquals(group, server.store.find("chats", "id", "c05").get("pkId"));
		assertEquals(group, server.store.find("chats", "id", "p01").get("pkId"));

		// back on the square, the same row's PK button opens the four-person PK page
		squarePkButton(main, "新球鞋到货").performClick();
		settle(0);
		Intent row = nextIntent(main);
		assertEquals(FourPeoplePKingActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(group, row.getStringExtra("fdGroupId"));

		// the topic shaken again: its PK is under way, the PK page opens
		ShakePKActivity again = openShake("c05");
		shake();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// Shaking a topic that is already in a PK toasts and forwards to that PK's page.
		assertEquals("该话题已在PK中", ShadowToast.getTextOfLatestToast());
		assertEquals(group, nextIntent(again).getStringExtra("fdGroupId"));
	}

	@Test
	public void shakesThatFindNoPk() {
		// not logged in
		ShakePKActivity shake = openShake("c09");
		shake();
		// Without a login the shake only leads to the login page.
		assertEquals(context().getString(R.string.toast_please_login), ShadowToast.getTextOfLatestToast());
		assertEquals("com.lanlelio.sanfu.activity.login.LoginActivity", nextIntent(shake).getComponent().getClassName());

		// the page stops listening while away and listens again back from the login page
		login("13800000002", "123456");
		// Pausing removes the listener and resuming registers it again, so coming back from the
		// login page works.
		page.pause();
		assertTrue(sensors().getListeners().isEmpty());
		page.resume();
		shake();
		waitFor(() -> shadowOf(shake).peekNextStartedActivity() != null);
		assertEquals(FourPeoplePKActivity.class.getName(), nextIntent(shake).getComponent().getClassName());

		// too few players accepting PKs in football; the author of c03 does not accept PKs
		ShakePKActivity football = openShake("c12");
		shake();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// When no match is found the listener stays, so the user can shake again.
		assertEquals(context().getString(R.string.toast_pk_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(sensors().getListeners().size() > 0);
		ShakePKActivity closed = openShake("c03");
		shake();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该用户未开启PK", ShadowToast.getTextOfLatestToast());
		assertTrue(sensors().getListeners().size() > 0);

		// a player taken by another PK meanwhile
		ShakePKActivity first = openShake("c09");
		shake();
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		FourPeoplePKActivity late = start(FourPeoplePKActivity.class, nextIntent(first));
		ShakePKActivity second = openShake("c05");
		shake();
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		FourPeoplePKActivity quick = start(FourPeoplePKActivity.class, nextIntent(second));
		quick.findViewById(R.id.pk_btn_startPK).performClick();
		waitFor(quick::isFinishing);
		ShadowToast.reset();
		late.findViewById(R.id.pk_btn_startPK).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("有选手已在其他PK中，请重新摇一摇", ShadowToast.getTextOfLatestToast());
		// The refused page offers a reset-shake button, and the store still holds only the first
		// PK.
		assertNotNull(late.findViewById(R.id.pk_btn_reset_shake));
		assertEquals(1, server.store.table("pks").size());
	}
}
