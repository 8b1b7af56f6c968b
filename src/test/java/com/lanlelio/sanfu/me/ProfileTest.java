/*
 * Checks the me page header, the profile screen and each setting screen reached from it, comparing
 * both the profile labels and u1's record in the server store. The setting helper clicks a profile
 * row and opens the screen that row starts. The profile helper opens the profile from the head
 * image and waits for the name label. In the first test each setting is changed and returnTo hands
 * control back to the profile before the next one, so all the values are checked together at the
 * end. The other tests cover the two switches, the head image pick-crop-upload chain, the password
 * change, unbinding and rebinding a phone with a code, and the refusal of empty input; native
 * graphics mode gives real bitmaps for the screenshot and the head image.
 */
package com.lanlelio.sanfu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.me.SettingBrokerActivity;
import com.lanlelio.sanfu.activity.me.SettingCityActivity;
import com.lanlelio.sanfu.activity.me.SettingCityCityActivity;
import com.lanlelio.sanfu.activity.me.SettingCollegeActivity;
import com.lanlelio.sanfu.activity.me.SettingConstellationActivity;
import com.lanlelio.sanfu.activity.me.SettingNameActivity;
import com.lanlelio.sanfu.activity.me.SettingPassWordActivity;
import com.lanlelio.sanfu.activity.me.SettingPhoneActivity;
import com.lanlelio.sanfu.activity.me.SettingPhoneBangActivity;
import com.lanlelio.sanfu.activity.me.SettingProfessionActivity;
import com.lanlelio.sanfu.activity.me.SettingSexActivity;
import com.lanlelio.sanfu.activity.me.UserinfoActivity;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;

import org.junit.Test;

/** The me page, my profile and each setting screen. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProfileTest extends MeTest {

	/**
	 * The row click starts the setting screen, and open picks it up from info.
	 */
	private <T extends Activity> T setting(UserinfoActivity info, int row, Class<T> cls) {
		info.findViewById(row).performClick();
		return open(info, cls);
	}

	@Test
	public void eachSettingShowsOnProfileAndInStandIn() throws Exception {
		MainActivity main = meTab();
		assertTrue(shows(main, "阿飞"));
		main.findViewById(R.id.fragment_me_textview_username).performClick();
		UserinfoActivity info = open(main, UserinfoActivity.class);
		// The college label filling in marks the profile as loaded. The points shown equal the 320
		// used in PointsTest.
		waitFor(() -> text(info, R.id.person_info_college_tv).equals("体育学院"));
		assertEquals("320", text(info, R.id.person_info_integration_tv));

		SettingNameActivity name = setting(info, R.id.person_info_name_layout, SettingNameActivity.class);
		// The spaces around the name must be trimmed: the label and the stored name are checked
		// later without them.
		type(name, R.id.setting_name_et, " 飞哥 ");
		tap(name, R.id.setting_name_btn_commit);
		returnTo(info, name);

		SettingSexActivity sex = setting(info, R.id.person_info_sex_layout, SettingSexActivity.class);
		tap(sex, R.id.setting_sex_iv_girl);
		tap(sex, R.id.setting_sex_btn_commit);
		returnTo(info, sex);

		SettingConstellationActivity star = setting(info, R.id.person_info_constellation_layout,
				SettingConstellationActivity.class);
		// Tapping the shizi option selects the sign that the constellation label later shows.
		tap(star, R.id.shizi);
		tap(star, R.id.setting_constellation_btn_commit);
		returnTo(info, star);

		SettingCityActivity province = setting(info, R.id.person_info_city_layout, SettingCityActivity.class);
		type(province, R.id.city_et_search, "广");
		// Settling lets the filter typed above apply before the list is counted.
		settle(100);
		// the list filters by name: 广东 and 广西 remain
		assertEquals(2, ((android.widget.ListView) province.findViewById(R.id.city_listview)).getCount());
		android.widget.ListView l = (android.widget.ListView) province.findViewById(R.id.city_listview);
		l.performItemClick(row(province, R.id.city_listview, "广东"), 0, 0);
		SettingCityCityActivity city = open(province, SettingCityCityActivity.class);
		// The second screen loads the chosen province's two cities; position 1 picks the second
		// one.
		waitFor(() -> ((android.widget.ListView) city.findViewById(R.id.city_city_listview)).getCount() == 2);
		settle(100);
		android.widget.ListView cities = (android.widget.ListView) city.findViewById(R.id.city_city_listview);
		cities.performItemClick(row(city, R.id.city_city_listview, "深圳"), 1, 1);
		// Choosing a city closes both screens: first the city screen, then the province screen.
		returnTo(province, city);
		returnTo(info, province);

		SettingCollegeActivity college = setting(info, R.id.person_info_college_layout, SettingCollegeActivity.class);
		type(college, R.id.setting_college_et, "体育大学");
		tap(college, R.id.setting_college_btn_commit);
		returnTo(info, college);

		SettingProfessionActivity job = setting(info, R.id.person_info_profession_layout, SettingProfessionActivity.class);
		type(job, R.id.setting_profession_et, "裁判");
		tap(job, R.id.setting_profession_btn_commit);
		returnTo(info, job);

		SettingBrokerActivity broker = setting(info, R.id.person_info_broker_layout, SettingBrokerActivity.class);
		type(broker, R.id.setting_broker_et, "星光经纪");
		tap(broker, R.id.setting_broker_btn_commit);
		returnTo(info, broker);

		assertEquals("飞哥", text(info, R.id.person_info_name_tv));
		assertEquals("女", text(info, R.id.person_info_sex_tv));
		assertEquals("狮子座", text(info, R.id.person_info_constellation_tv));
		assertEquals("深圳", text(info, R.id.person_info_city_tv));
		assertEquals("体育大学", text(info, R.id.person_info_college_tv));
		assertEquals("裁判", text(info, R.id.person_info_profession_tv));
		assertEquals("星光经纪", text(info, R.id.fragment_me_person_info_broker_tv));
		java.util.Map<String, Object> u = user("u1");
		// Choosing a city writes both a cityId and a cityName to the record, and name, sex, sign,
		// school, profession and broker are stored exactly as the labels show them.
		assertEquals("飞哥|女|狮子座|440300|深圳|体育大学|裁判|星光经纪", String.join("|", (String) u.get("name"),
				(String) u.get("sex"), (String) u.get("constellation"), (String) u.get("cityId"),
				(String) u.get("cityName"), (String) u.get("school"), (String) u.get("profession"),
				(String) u.get("broker")));
		// The screenshot is taken only after every label has been set.
		screenshot(info, "me_profile");
	}

	private UserinfoActivity profile() {
		MainActivity main = meTab();
		main.findViewById(R.id.fragment_me_imageview_head).performClick();
		UserinfoActivity info = open(main, UserinfoActivity.class);
		waitFor(() -> text(info, R.id.person_info_name_tv).equals("阿飞"));
		// Waiting for the name only shows that the first field has loaded; the settle gives the
		// rest of the profile, such as the switches, time to load.
		settle(200);
		return info;
	}

	@Test
	public void switchesAndHeadImageGoToStandIn() {
		UserinfoActivity info = profile();
		CheckBox pk = (CheckBox) info.findViewById(R.id.person_info_pk_swithcButton);
		CheckBox notice = (CheckBox) info.findViewById(R.id.person_info_systemMsg_swithcButton);
		// Both switches start on. Each click flips one switch, shows a toast and writes "0" or "1"
		// as a string to fdIsPK or fdIsCommentNotice.
		assertTrue(pk.isChecked() && notice.isChecked());
		pk.performClick();
		waitFor(() -> "已关闭自动PK".equals(toast()));
		assertEquals("0", user("u1").get("fdIsPK"));
		notice.performClick();
		waitFor(() -> "已关闭接收消息".equals(toast()));
		assertEquals("0", user("u1").get("fdIsCommentNotice"));
		pk.performClick();
		waitFor(() -> "已开启自动PK".equals(toast()));
		assertEquals("1", user("u1").get("fdIsPK"));

		info.findViewById(R.id.person_info_head_layout).performClick();
		// The head row opens a popup window, taken from the application shadow. Its local option
		// starts a GET_CONTENT pick.
		PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pop_local).performClick();
		Intent pick = nextIntent(info);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning a content Uri from the pick makes the screen start a crop. Returning a 320×320
		// bitmap in the "data" extra from the crop starts the upload.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = nextIntent(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap head = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		waitFor(() -> ((String) user("u1").get("headUrl")).startsWith("upload/"));
		// After the upload, headUrl points under upload/ and the store holds non-empty bytes for
		// that path.
		assertTrue(server.store.files.get(user("u1").get("headUrl")).length > 0);
		waitFor(() -> "头像上传成功".equals(toast()));
		// The profile sets UPDATE_HEAD as its result code.
		assertEquals(UserinfoActivity.UPDATE_HEAD, shadowOf(info).getResultCode());
	}

	@Test
	public void passwordChangeChecksFieldsAndOldPassword() {
		UserinfoActivity info = profile();
		info.findViewById(R.id.person_info_account_setting_layout).performClick();
		SettingPassWordActivity pw = open(info, SettingPassWordActivity.class);
		// The cases are an empty old password, a three-character new password (below the
		// six-character minimum) and two new entries that differ. The fourth value is the toast
		// expected for each.
		String[][] cases = { { "", "654321", "654321", "原密码" }, { "123456", "123", "123", "密码长度为6到16位" },
				{ "123456", "654321", "654329", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(pw, R.id.setting_password_et_old, c[0]);
			type(pw, R.id.setting_password_et_new, c[1]);
			type(pw, R.id.setting_password_et_new_commit, c[2]);
			tap(pw, R.id.setting_password_btn_commit);
			assertEquals(c[3], toast());
		}
		type(pw, R.id.setting_password_et_old, "111111");
		type(pw, R.id.setting_password_et_new, "654321");
		type(pw, R.id.setting_password_et_new_commit, "654321");
		tap(pw, R.id.setting_password_btn_commit);
		// The wrong old password passes the local checks and is refused only after a wait. The
		// screen stays open.
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(pw.isFinishing());
		// Only the old password is retyped; both new fields still hold 654321.
		type(pw, R.id.setting_password_et_old, "123456");
		tap(pw, R.id.setting_password_btn_commit);
		waitFor(pw::isFinishing);
		assertEquals("密码修改成功", toast());
		// The store keeps the MD5 string of the new password, not the plain text.
		assertEquals(Secret_MD5Utils.getMD5Str("654321"), user("u1").get("pwd"));
	}

	@Test
	public void phoneUnbindThenBindWithCode() {
		UserinfoActivity info = profile();
		info.findViewById(R.id.person_info_phone_layout).performClick();
		SettingPhoneBangActivity bang = open(info, SettingPhoneBangActivity.class);
		assertEquals("13800000001", text(bang, R.id.setting_phone_bang_tel));
		// Committing on the bound-phone screen unbinds the number, so both the label and the
		// stored tel become empty.
		tap(bang, R.id.setting_phone_bang_btn_commit);
		returnTo(info, bang);
		assertEquals("", text(info, R.id.person_info_phone_tv));
		assertEquals("", user("u1").get("tel"));

		info.findViewById(R.id.person_info_phone_layout).performClick();
		SettingPhoneActivity phone = open(info, SettingPhoneActivity.class);
		type(phone, R.id.setting_phone_et, "12345");
		tap(phone, R.id.btn_security_code);
		// A five-digit number is refused at once, with no wait.
		assertEquals("请输入正确的手机号", toast());
		type(phone, R.id.setting_phone_et, "13800000002");
		tap(phone, R.id.btn_security_code);
		waitFor(() -> "该手机号已被绑定".equals(toast()));
		// 13800000002 belongs to another account. The refusal leaves the code button enabled so
		// that the user can try again.
		assertTrue(phone.findViewById(R.id.btn_security_code).isEnabled());
		type(phone, R.id.setting_phone_et, "13900000009");
		tap(phone, R.id.btn_security_code);
		// A successful code request locks the phone field, which is what this wait detects.
		waitFor(() -> !phone.findViewById(R.id.setting_phone_et).isEnabled());
		tap(phone, R.id.setting_phone_btn_commit);
		assertEquals("请输入验证码", toast());
		type(phone, R.id.cedit_security_code, "x");
		tap(phone, R.id.setting_phone_btn_commit);
		// An empty code is refused on the screen. A wrong code closes the screen with an error and
		// leaves tel empty.
		waitFor(phone::isFinishing);
		assertEquals("验证码错误", toast());
		assertEquals("", user("u1").get("tel"));

		info.findViewById(R.id.person_info_phone_layout).performClick();
		SettingPhoneActivity again = open(info, SettingPhoneActivity.class);
		type(again, R.id.setting_phone_et, "13900000009");
		tap(again, R.id.btn_security_code);
		waitFor(() -> !again.findViewById(R.id.setting_phone_et).isEnabled());
		// The correct code is read from the telCodes row kept for that number.
		type(again, R.id.cedit_security_code, (String) server.store.find("telCodes", "tel", "13900000009").get("code"));
		tap(again, R.id.setting_phone_btn_commit);
		returnTo(info, again);
		assertEquals("13900000009", text(info, R.id.person_info_phone_tv));
		assertEquals("13900000009", user("u1").get("tel"));
	}

	@Test
	public void emptyFieldsAreRefusedAndLoggedOutMePageAsksToLogIn() {
		// No login happens before this start. Opening topics from the me page is refused with a
		// toast and leads to the login screen.
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.img_Me).performClick();
		settle(200);
		main.findViewById(R.id.fragment_me_linear_topic).performClick();
		assertEquals("请先登录", toast());
		open(main, com.lanlelio.sanfu.activity.login.LoginActivity.class);

		// The profile helper opens the me tab again, this time signed in.
		UserinfoActivity info = profile();
		SettingNameActivity name = setting(info, R.id.person_info_name_layout, SettingNameActivity.class);
		// A name made only of spaces is refused the same way as an empty one. The broker field
		// below is tested the same way with a single space.
		type(name, R.id.setting_name_et, "   ");
		tap(name, R.id.setting_name_btn_commit);
		assertEquals("请输入昵称", toast());
		SettingCollegeActivity college = setting(info, R.id.person_info_college_layout, SettingCollegeActivity.class);
		tap(college, R.id.setting_college_btn_commit);
		assertEquals("请输入学校", toast());
		SettingProfessionActivity job = setting(info, R.id.person_info_profession_layout, SettingProfessionActivity.class);
		tap(job, R.id.setting_profession_btn_commit);
		assertEquals("请输入职业", toast());
		SettingBrokerActivity broker = setting(info, R.id.person_info_broker_layout, SettingBrokerActivity.class);
		type(broker, R.id.setting_broker_et, " ");
		tap(broker, R.id.setting_broker_btn_commit);
		assertEquals("请输入经纪人", toast());
		SettingSexActivity sex = setting(info, R.id.person_info_sex_layout, SettingSexActivity.class);
		// Committing without picking any option is refused, for sex here and for the constellation
		// below.
		tap(sex, R.id.setting_sex_btn_commit);
		assertEquals("请选择性别", toast());
		SettingConstellationActivity star = setting(info, R.id.person_info_constellation_layout,
				SettingConstellationActivity.class);
		tap(star, R.id.setting_constellation_btn_commit);
		assertEquals("请选择星座", toast());
		settle(200);
		// None of the refused commits changed the record: the broker is still empty, which is why
		// the joined string ends with a bar.
		assertEquals("阿飞|体育学院|篮球教练|", String.join("|", (String) user("u1").get("name"),
				(String) user("u1").get("school"), (String) user("u1").get("profession"),
				(String) user("u1").get("broker")));
	}
}
