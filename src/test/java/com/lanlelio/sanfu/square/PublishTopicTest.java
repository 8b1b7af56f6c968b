/*
 * Publishes square topics end to end: it opens the publish screen from the square or from a theme,
 * answers the gallery, camera, crop and recorder steps with results and files the test writes
 * itself, then reads the stub server's chats table and the square's list. openPublish logs in and
 * starts the screen for a chosen column, popup finds the showing popup used for the media and
 * topic choices, and newest reads the last chats row, which assumes each publish appends at the
 * end. Robolectric starts no external app, so each external step is answered through
 * receiveResult.
 */
package com.lanlelio.sanfu.square;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.activity.accost.PublishTopicActivity;
import com.lanlelio.sanfu.activity.accost.ThemeTopicActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.knowledge.VideoFillPlayer;
import com.lanlelio.sanfu.activity.vedio.FFmpegPreviewActivity;
import com.lanlelio.sanfu.activity.vedio.FFmpegRecorderActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Publishing a topic with a photo or a recorded video; it then shows in the list. */
public class PublishTopicTest extends SquareBase {

	/**
	 * The image every picture step copies in; the path is relative, so it resolves against the
	 * test's working directory.
	 */
	private static final File PHOTO = new File("stubs/server/img/photo3.png");

	private MainActivity main;

	/**
	 * Logs in as the first seeded user, waits for the square's t1 page, selects the column at
	 * index tab and presses publish. The intent goes through delivered so PublishTopicActivity
	 * gets its extras as a device would hand them.
	 */
	private PublishTopicActivity openPublish(int tab) {
		login("13800000001", "123456");
		main = start(MainActivity.class, new Intent());
		waitFor(() -> page(main, "t1") != null);
		((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(tab).performClick();
		main.findViewById(R.id.suspension_img).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return start(PublishTopicActivity.class, delivered(nextIntent(main)));
	}

	/**
	 * A dismissed popup can still be the latest one, so only a showing popup yields its content
	 * view; otherwise null.
	 */
	private View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	private Map<String, Object> newest() {
		return server.store.table("chats").get(server.store.table("chats").size() - 1);
	}

	@Test
	public void photoFromTheGalleryIsCroppedPreviewedAndPublished() throws Exception {
		PublishTopicActivity p = openPublish(0);
		View send = p.findViewById(R.id.btn_titlebar_right);
		send.performClick();
		// Sending with no picture is refused before the text is checked; the empty-text refusal
		// only comes once a photo is set.
		assertEquals(context().getString(R.string.toast_publish_not_photo), toast());

		// the gallery hands a picture, the crop screen writes its output
		p.findViewById(R.id.img_Photo).performClick();
		popup().findViewById(R.id.pop_local).performClick();
		Intent gallery = nextIntent(p);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
		Intent crop = nextIntent(p);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names its output file in EXTRA_OUTPUT; the test writes the photo to that
		// path before answering with a null result intent, so the picture exists where the screen
		// was told to find it.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(PHOTO.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		// The clear button showing is the sign that the cropped picture was accepted.
		assertTrue(p.findViewById(R.id.img_Clear).isShown());

		// tapping the photo shows it full size
		p.findViewById(R.id.img_Photo).performClick();
		Intent full = nextIntent(p);
		assertEquals(TouchImageActivity.class.getName(), full.getComponent().getClassName());
		TouchImageActivity image = start(TouchImageActivity.class, full);
		assertNotNull(((android.widget.ImageView) image.findViewById(R.id.img)).getDrawable());
		image.findViewById(R.id.img).performClick();
		// A tap on the full-size image closes that screen.
		assertTrue(image.isFinishing());

		send.performClick();
		assertEquals(context().getString(R.string.toast_publish_edit_content), toast());
		((TextView) p.findViewById(R.id.cedit_Content)).setText("新球衣到了");
		send.performClick();
		waitFor(p::isFinishing);
		Map<String, Object> c = newest();
		assertEquals("t1", c.get("matchTypeId"));
		assertEquals("u1", c.get("userId"));
		assertEquals("新球衣到了", c.get("content"));
		// The uploaded picture is stored under the chat's fileUrl and must be non-empty.
		assertTrue(server.store.files.get((String) c.get("fileUrl")).length > 0);

		ListView list = page(main, "t1");
		waitFor(() -> row(list, "新球衣到了") != null);
		// The position adds the first visible row to the child index, so the check gives the
		// adapter position 1 whatever the scroll.
		assertEquals(1, list.getFirstVisiblePosition() + list.indexOfChild(row(list, "新球衣到了")));
	}

	@Test
	public void recordedVideoIsPreviewedPublishedAndPlayed() throws Exception {
		// Marking t2 as a video type makes the publish screen ask for a video instead of a photo.
		server.store.find("matchTypes", "id", "t2").put("isVideo", "1");
		PublishTopicActivity p = openPublish(1);
		p.findViewById(R.id.btn_titlebar_right).performClick();
		assertEquals(context().getString(R.string.toast_publish_not_vedio), toast());
		p.findViewById(R.id.img_Photo).performClick();
		// For a video type the popup's photo options are hidden, leaving the video entry.
		assertFalse(popup().findViewById(R.id.layout_photo).isShown());
		popup().findViewById(R.id.pop_vedio).performClick();
		assertEquals(FFmpegRecorderActivity.class.getName(), nextIntent(p).getComponent().getClassName());

		// the camera can't record here: the recorder's output is a file the test provides
		File video = new File(Constants.FILE_PATH_CACHE, "VID1.mp4");
		video.getParentFile().mkdirs();
		byte[] clip = "not really a clip".getBytes("UTF-8");
		Files.write(video.toPath(), clip);
		File cover = new File(Constants.FILE_PATH_CACHE, "IMG1.jpg");
		Files.copy(PHOTO.toPath(), cover.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The preview screen is started directly with the test's files in the extras path and
		// imagePath.
		FFmpegPreviewActivity preview = start(FFmpegPreviewActivity.class,
				new Intent().putExtra("path", video.getPath()).putExtra("imagePath", cover.getPath()));
		preview.findViewById(R.id.play_sure).performClick();
		// settle lets the preview's result reach the publish screen before its clear button is
		// checked.
		settle(100);
		assertTrue(preview.isFinishing());
		assertTrue(p.findViewById(R.id.img_Clear).isShown());
		p.findViewById(R.id.img_Photo).performClick();
		Intent again = nextIntent(p);
		assertEquals(video.getPath(), again.getStringExtra("path"));
		// Opening the chosen video again passes the same path, and that preview hides its
		// recording controls.
		assertFalse(start(FFmpegPreviewActivity.class, again).findViewById(R.id.recorder_bottom).isShown());

		((TextView) p.findViewById(R.id.cedit_Content)).setText("一脚远射");
		p.findViewById(R.id.btn_titlebar_right).performClick();
		waitFor(p::isFinishing);
		Map<String, Object> c = newest();
		assertEquals("t2", c.get("matchTypeId"));
		String url = (String) c.get("videoUrl");
		// The stored file key is the part of videoUrl from upload/ on, so a url like
		// host/upload/x.mp4 looks up upload/x.mp4; its bytes must equal the clip the test wrote.
		assertArrayEquals(clip, server.store.files.get(url.substring(url.indexOf("upload/"))));

		// the list shows it as a video; its page plays it
		ListView list = page(main, "t2");
		waitFor(() -> row(list, "一脚远射") != null);
		View row = row(list, "一脚远射");
		assertTrue(row.findViewById(R.id.accost_img_Player).isShown());
		row.findViewById(R.id.squImg_Photo).performClick();
		settle(50);
		// settle gives the row tap's pending work time to run before the started intent is read.
		TopicReplyActivity topic = start(TopicReplyActivity.class, delivered(nextIntent(main)));
		topic.findViewById(R.id.img_video_ic).performClick();
		Intent play = nextIntent(topic);
		assertEquals(url, play.getStringExtra("URL"));
		VideoFillPlayer player = start(VideoFillPlayer.class, play);
		assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void topicChosenInThePopupAndRefusals() throws Exception {
		login("13800000001", "123456");
		main = start(MainActivity.class, new Intent());
		waitFor(() -> page(main, "t1") != null);
		ThemeTopicActivity theme = start(ThemeTopicActivity.class,
				new Intent().putExtra("fdId", "t1").putExtra("fdName", "篮球"));
		theme.findViewById(R.id.btn_titlebar_right).performClick();
		// The theme screen's publish button starts the publish screen with no topic chosen, which
		// is why the first send asks for one.
		PublishTopicActivity p = start(PublishTopicActivity.class, nextIntent(theme));

		// a camera photo, cropped
		p.findViewById(R.id.img_Photo).performClick();
		popup().findViewById(R.id.pop_photograph).performClick();
		Intent camera = nextIntent(p);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's EXTRA_OUTPUT file is filled before RESULT_OK, then the crop step is
		// answered the same way.
		Files.copy(PHOTO.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextIntent(p);
		Files.copy(PHOTO.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		((TextView) p.findViewById(R.id.cedit_Content)).setText("哪个圈");
		// Row count before any send, so the later check proves exactly one chat was added.
		int chats = server.store.table("chats").size();

		// no topic yet
		View send = p.findViewById(R.id.btn_titlebar_right);
		send.performClick();
		assertEquals(context().getString(R.string.toast_publish_edit_topic_name), toast());

		// a key-gated topic is refused by the server until its key is given
		p.findViewById(R.id.imgbtn_ChoiceTopic).performClick();
		waitFor(() -> popup() != null && popup().findViewById(R.id.btn_Sure_Popup) != null);
		// The topic popup fills its choices after opening; settle lets them appear before withText
		// looks for one.
		settle(100);
		withText(popup(), "瑜伽").performClick();
		settle(50);
		popup().findViewById(R.id.btn_Sure_Popup).performClick();
		assertEquals("瑜伽", ((TextView) p.findViewById(R.id.text_Topic)).getText().toString());
		send.performClick();
		// The server refuses the key-gated topic and the publish screen stays open.
		waitFor(() -> "请先输入该话题的密钥".equals(toast()));
		assertFalse(p.isFinishing());

		// football is fine
		p.findViewById(R.id.imgbtn_ChoiceTopic).performClick();
		settle(100);
		withText(popup(), "足球").performClick();
		settle(50);
		popup().findViewById(R.id.btn_Sure_Popup).performClick();
		send.performClick();
		waitFor(p::isFinishing);
		assertEquals(chats + 1, server.store.table("chats").size());
		assertEquals("t2", newest().get("matchTypeId"));
		assertEquals("哪个圈", newest().get("content"));
		// the square turns to that topic's page, which shows the new one
		assertEquals(1, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
		// The t2 page lists the new row once its reload has come back.
		waitFor(() -> row(page(main, "t2"), "哪个圈") != null);
	}
}
