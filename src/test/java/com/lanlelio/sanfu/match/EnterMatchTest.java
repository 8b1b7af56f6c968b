/*
 * Tests the entry form opened from the match tab's floating button: entering with three photos,
 * entering with a recorded video, the form's checks in order, the server refusing when
 * registration has closed or the user has already entered, and completing an existing entry row
 * that has no photos. Photos are added by clicking each slot, choosing local in the popup and
 * returning a PNG file as the picked result. The video path goes through the recorder and preview
 * screens. Results are checked in the stub store's rematches rows and stored files.
 */
package com.lanlelio.sanfu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.match.CompetitionActivity;
import com.lanlelio.sanfu.activity.vedio.FFmpegPreviewActivity;
import com.lanlelio.sanfu.activity.vedio.FFmpegRecorderActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Entering a match with three photos or a video; the entry then shows in the match. */
public class EnterMatchTest extends MatchAppTest {

	/** The entry form of the match tab's page, as the floating "enter" button opens it. */
	private CompetitionActivity form(MainActivity main, int page) {
		page(main, page);
		tabView(main, R.id.suspension_img).performClick();
		// The form is started only after the button's check passes, so the intent is waited for
		// rather than read at once.
		Intent i = waitIntent(main);
		assertEquals(CompetitionActivity.class.getName(), i.getComponent().getClassName());
		return start(CompetitionActivity.class, i);
	}

	private void chooseScene(CompetitionActivity c) {
		c.findViewById(R.id.competition_text_Topic).performClick();
		// The scene picker is a popup; waiting for it and settling lets its grid lay out children,
		// so the first scene can be clicked before confirming.
		waitFor(() -> popup() != null && popup().isShowing());
		settle(200);
		((GridView) popup().getContentView().findViewById(R.id.match_grid_Topic_Popup)).getChildAt(0)
				.findViewById(R.id.btn_Topic).performClick();
		popup().getContentView().findViewById(R.id.match_btn_Sure_Popup).performClick();
	}

	private void addPhotos(CompetitionActivity c) throws Exception {
		// Each slot is clicked, local is chosen in the popup, and the PNG's file URI is returned
		// with RESULT_OK. nextIntent takes the started request so that receiveResult can answer
		// it.
		int[] photos = { R.id.img_Photo1, R.id.img_Photo2, R.id.img_Photo3 };
		for (int k = 0; k < 3; k++) {
			c.findViewById(photos[k]).performClick();
			popup().getContentView().findViewById(R.id.pop_local).performClick();
			shadowOf(c).receiveResult(nextIntent(c), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("p" + k))));
		}
	}

	private void publish(CompetitionActivity c, String toast) {
		// Publish is the title bar's right button, and the helper waits until the expected toast
		// appears.
		tap(c.findViewById(R.id.btn_titlebar_right), toast);
	}

	@SuppressWarnings("unchecked")
	private List<Object> images(Map<String, Object> entry) {
		return (List<Object>) entry.get("images");
	}

	@Test
	public void entersWithThreePhotosAndTheEntryShowsInTheMatch() throws Exception {
		login("13800000003", "abc123");
		MainActivity main = matchTab();
		CompetitionActivity c = form(main, 2);
		((TextView) c.findViewById(R.id.competition_cedit_Content)).setText("海边晨跑的一组照片");
		c.findViewById(R.id.layout_choose_girl).performClick();
		chooseScene(c);
		assertEquals("海边", ((TextView) c.findViewById(R.id.competition_text_Topic)).getText().toString());
		addPhotos(c);
		publish(c, "发布成功，火速拉票吧～");
		Map<String, Object> entry = server.store.where("rematches", "matchId", "m4").get(0);
		assertEquals("u3", entry.get("userId"));
		assertEquals("海边晨跑的一组照片", entry.get("content"));
		// Choosing the girl option stores the GIRL series id.
		assertEquals(GIRL, entry.get("seriesId"));
		assertEquals("海边", entry.get("scene"));
		assertEquals(3, images(entry).size());

		View page = page(main, 2);
		// Pulling down on the page's list refreshes it, so the new entry appears with its scene.
		drag(page.findViewById(R.id.xlist), 20, 400);
		waitFor(() -> showsText(page, "参赛者：大卫"));
		assertTrue(showsText(page, "情　景：海边"));
	}

	@Test
	public void entersWithARecordedVideo() throws Exception {
		login("13800000001", "123456");
		CompetitionActivity c = form(matchTab(), 3);
		// On the video match the second photo frame is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.frame_photo_two).getVisibility());
		((TextView) c.findViewById(R.id.competition_cedit_Content)).setText("十公里冲刺");
		c.findViewById(R.id.layout_choose_boy).performClick();
		chooseScene(c);
		// Content, series and scene are already set, so publish is refused only because there is
		// no video.
		publish(c, "请添加视频");

		c.findViewById(R.id.img_Photo1).performClick();
		// For a video match the slot's popup hides the photo options and offers only recording.
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.layout_photo).getVisibility());
		popup().getContentView().findViewById(R.id.pop_vedio).performClick();
		assertEquals(FFmpegRecorderActivity.class.getName(), nextIntent(c).getComponent().getClassName());
		File video = new File(context().getCacheDir(), "run.mp4");
		// Only the byte count matters later: the server is checked for these eight bytes under the
		// entry's video URL.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		Intent recorded = new Intent().putExtra("path", video.getPath()).putExtra("imagePath", png("cover").getPath());
		// Confirming in the preview screen, started with the recorded file and cover paths,
		// supplies the video, and the settle lets that take effect before publishing.
		start(FFmpegPreviewActivity.class, recorded).findViewById(R.id.play_sure).performClick();
		settle(100);
		publish(c, "发布成功，火速拉票吧～");
		// A successful publish closes the form.
		assertTrue(c.isFinishing());
		Map<String, Object> entry = server.store.where("rematches", "matchId", "m5").get(0);
		assertEquals("u1", entry.get("userId"));
		assertEquals("1", entry.get("isVideo"));
		assertEquals("跑道", entry.get("scene"));
		assertEquals(8, server.store.files.get(entry.get("videoUrl")).length);
	}

	@Test
	public void formChecksAndServerRefusals() throws Exception {
		login("13800000003", "abc123");
		MainActivity main = matchTab();
		tabView(main, R.id.suspension_img).performClick();
		// On the page the tab opens on, the button shows the closed-registration dialog instead of
		// starting the form.
		waitQuaDialog("本轮比赛报名已截止");

		CompetitionActivity c = form(main, 2);
		// The checks run in a fixed order: content, series, scene, then photos. Each publish is
		// refused with the first check that is still unmet.
		publish(c, "请添加个人简介");
		((TextView) c.findViewById(R.id.competition_cedit_Content)).setText("报名");
		publish(c, "请选择男子系列或女子系列");
		c.findViewById(R.id.layout_choose_boy).performClick();
		publish(c, "请选择情境");
		chooseScene(c);
		publish(c, "请添加3张图片");
		addPhotos(c);
		// The match's status is changed in the live store row after the form has passed its
		// checks, so the server refuses at publish and stores no entry.
		row("matches", "id", "m4").put("matchStatus", 3);
		publish(c, "本轮比赛报名已截止");
		assertTrue(server.store.where("rematches", "matchId", "m4").isEmpty());
	}

	@Test
	public void anEntryWhosePhotosNeverArrivedIsCompletedThenRefused() throws Exception {
		// An entry row for this user and match already exists with no images. The form is opened
		// for that row's id, so publishing fills it: the same map gains three images and no second
		// entry is created.
		Map<String, Object> entry = server.store.insert("rematches", "r", "matchId", "m4", "userId", "u3", "seriesId", BOY,
				"content", "上次没传完", "isVideo", "0", "good", 0, "images", new ArrayList<Object>());
		login("13800000003", "abc123");
		MainActivity main = matchTab();
		CompetitionActivity c = form(main, 2);
		assertEquals(entry.get("id"), c.getIntent().getStringExtra("fdRematchId"));
		((TextView) c.findViewById(R.id.competition_cedit_Content)).setText("上次没传完");
		c.findViewById(R.id.layout_choose_boy).performClick();
		chooseScene(c);
		addPhotos(c);
		publish(c, "发布成功，火速拉票吧～");
		assertEquals(3, images(entry).size());
		assertEquals(1, server.store.where("rematches", "userId", "u3").stream().filter(r -> r.get("matchId").equals("m4")).count());

		tabView(main, R.id.suspension_img).performClick();
		// Once the entry is complete, the button reports that the user has already entered.
		waitQuaDialog("您已报名参赛");
	}
}
