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
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 20: entering a match with three photos or a video; the entry then shows in the match. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EnterMatchTest extends MatchAppTest {

	@SuppressWarnings("unchecked")
	@Test
	public void entersWithThreePhotosAndTheEntryShowsInTheMatch() throws Exception {
		login("13800000003", "abc123");
		MainActivity main = matchTab();
		View page = page(main, 2);
		tabView(main, R.id.suspension_img).performClick();
		Intent i = waitIntent(main);
		assertEquals(CompetitionActivity.class.getName(), i.getComponent().getClassName());
		CompetitionActivity c = start(CompetitionActivity.class, i);
		((TextView) c.findViewById(R.id.competition_cedit_Content)).setText("海边晨跑的一组照片");
		c.findViewById(R.id.layout_choose_girl).performClick();
		c.findViewById(R.id.competition_text_Topic).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.match_grid_Topic_Popup);
		settle(200);
		grid.getChildAt(0).findViewById(R.id.btn_Topic).performClick();
		popup().getContentView().findViewById(R.id.match_btn_Sure_Popup).performClick();
		assertEquals("海边", ((TextView) c.findViewById(R.id.competition_text_Topic)).getText().toString());
		int[] photos = { R.id.img_Photo1, R.id.img_Photo2, R.id.img_Photo3 };
		for (int k = 0; k < 3; k++) {
			c.findViewById(photos[k]).performClick();
			popup().getContentView().findViewById(R.id.pop_local).performClick();
			Intent pick = nextIntent(c);
			shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("p" + k))));
		}
		c.findViewById(R.id.btn_titlebar_right).performClick();
		waitToast("发布成功，火速拉票吧～");
		Map<String, Object> entry = server.store.where("rematches", "userId", "u3").stream()
				.filter(r -> r.get("matchId").equals("m4")).findFirst().get();
		assertEquals("海边晨跑的一组照片", entry.get("content"));
		assertEquals(GIRL, entry.get("seriesId"));
		assertEquals(3, ((List<Object>) entry.get("images")).size());
		assertEquals("海边", entry.get("scene"));

		drag(page.findViewById(R.id.xlist), 20, 400);
		waitFor(() -> showsText(page, "参赛者：大卫"));
		assertTrue(showsText(page, "情　景：海边"));
	}

	@Test
	public void entersWithARecordedVideo() throws Exception {
		login("13800000001", "123456");
		MainActivity main = matchTab();
		page(main, 3);
		tabView(main, R.id.suspension_img).performClick();
		CompetitionActivity c = start(CompetitionActivity.class, waitIntent(main));
		assertEquals(View.GONE, c.findViewById(R.id.frame_photo_two).getVisibility());
		((TextView) c.findViewById(R.id.competition_cedit_Content)).setText("十公里冲刺");
		c.findViewById(R.id.layout_choose_boy).performClick();
		c.findViewById(R.id.competition_text_Topic).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		settle(200);
		((GridView) popup().getContentView().findViewById(R.id.match_grid_Topic_Popup)).getChildAt(0)
				.findViewById(R.id.btn_Topic).performClick();
		popup().getContentView().findViewById(R.id.match_btn_Sure_Popup).performClick();
		c.findViewById(R.id.btn_titlebar_right).performClick();
		assertEquals("请添加视频", ShadowToast.getTextOfLatestToast());

		c.findViewById(R.id.img_Photo1).performClick();
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.layout_photo).getVisibility());
		popup().getContentView().findViewById(R.id.pop_vedio).performClick();
		assertEquals(FFmpegRecorderActivity.class.getName(), nextIntent(c).getComponent().getClassName());
		File video = new File(context().getCacheDir(), "run.mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		Intent recorded = new Intent().putExtra("path", video.getPath()).putExtra("imagePath", png("cover").getPath());
		start(FFmpegPreviewActivity.class, recorded).findViewById(R.id.play_sure).performClick();
		settle(100);
		c.findViewById(R.id.btn_titlebar_right).performClick();
		waitToast("发布成功，火速拉票吧～");
		assertTrue(c.isFinishing());
		Map<String, Object> entry = server.store.where("rematches", "matchId", "m5").get(0);
		assertEquals("u1", entry.get("userId"));
		assertEquals("1", entry.get("isVideo"));
		assertEquals("跑道", entry.get("scene"));
		assertEquals(8, server.store.files.get(entry.get("videoUrl")).length);
	}
}
