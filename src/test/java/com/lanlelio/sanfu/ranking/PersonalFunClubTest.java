/*
 * Drives the fan club screens end to end under Robolectric, checking each step both on screen and
 * in the server.store rows. openClub reaches a club through the ranking tab's title bar button and
 * the club list. Each later screen is built from the intent that the previous tap fired, which the
 * overridden nextIntent takes from the application's queue. The first test reads topics, replies,
 * deletes a reply, follows and then unfollows a writer, and posts a topic with a cropped album
 * photo whose result is fed back to the club. The second test checks the refusals for a guest, for
 * empty fields and for a reply the server no longer has.
 */
package com.lanlelio.sanfu.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.ranking.FunClubActivity;
import com.lanlelio.sanfu.activity.ranking.FunClubTopicDetailActivity;
import com.lanlelio.sanfu.activity.ranking.PersonalFunClubActivity;
import com.lanlelio.sanfu.activity.ranking.ReleaseTopicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** A fan club's topics, a topic with its replies, and posting a topic with a photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalFunClubTest extends RankingAppTest {

	/**
	 * The club list handles clicks only after its adapter is set, so the wait comes before
	 * performItemClick; row is the list position the click reports.
	 */
	private PersonalFunClubActivity openClub(int row) {
		openRankingTab().findViewById(R.id.btn_titlebar_right).performClick();
		FunClubActivity clubs = start(FunClubActivity.class, nextIntent(null));
		ListView list = (ListView) clubs.findViewById(R.id.funclub_list);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, row, 0);
		return start(PersonalFunClubActivity.class, nextIntent(clubs));
	}

	private static ListView topics(PersonalFunClubActivity club) {
		return (ListView) club.findViewById(R.id.personal_funclub_dropdownlv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Ignores its argument: Robolectric queues every started activity on the application, so this
	 * returns the oldest unconsumed intent whichever screen fired it, and null when none is
	 * pending, as the guest check relies on; each call takes the intent off the queue.
	 */
	@Override
	protected Intent nextIntent(Activity a) {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void readAClubTopicReplyDeleteAndPostATopicWithAPhoto() throws Exception {
		login("13800000001", "123456");
		PersonalFunClubActivity club = openClub(1);
		assertEquals("小美粉丝团", text(club, R.id.personal_funclub_title));
		// The adapter count includes the list's header, so more than 2 means both topics are in;
		// rows() unwraps that header, which is why the next line expects exactly 2.
		waitFor(() -> topics(club).getAdapter().getCount() > 2);
		List<String> rows = rows(topics(club));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("周末见面会|大卫|5小时前|0 评论"));
		assertTrue(rows.get(1), rows.get(1).startsWith("应援口号征集|阿飞|2天前|1 评论"));

		// the topic with its reply; u1 wrote it, so there is nobody to follow
		topics(club).performItemClick(null, 2, 0);
		// Click positions count the header too, so position 2 is the second row, the topic with
		// one comment.
		FunClubTopicDetailActivity topic = start(FunClubTopicDetailActivity.class, nextIntent(club));
		ListView replies = (ListView) topic.findViewById(R.id.topic_detail_dropdownlv);
		waitFor(() -> rows(replies).size() == 1 && rows(replies).get(0).contains("谢谢大家"));
		assertEquals("为小美打call！", text(topic, R.id.topic_detail_head_text));
		assertEquals("阿飞", text(topic, R.id.topic_detail_head_name));
		assertEquals("26", text(topic, R.id.topic_detail_head_like));
		assertEquals(View.GONE, topic.findViewById(R.id.topic_detail_head_concern).getVisibility());
		assertTrue(rows(replies).get(0).contains("1楼"));

		((TextView) topic.findViewById(R.id.cedit_Reply)).setText("口号：小美最棒");
		topic.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> rows(replies).size() == 2);
		assertTrue(rows(replies).get(0).contains("口号：小美最棒") && rows(replies).get(0).contains("2楼"));
		// Replies to topic bc1 are counted in the store: the one shown at the start plus the one
		// just posted make 2.
		List<Map<String, Object>> stored = server.store.where("backingReplies", "backingChatId", "bc1");
		assertEquals(2, stored.size());
		screenshot(topic, "fun_club_topic");

		// delete my reply from its row
		View mine = replies.getAdapter().getView(2, null, replies);
		mine.findViewById(R.id.text_Delete).performClick();
		waitFor(() -> rows(replies).size() == 1);
		assertEquals(1, server.store.where("backingReplies", "backingChatId", "bc1").size());

		// another member's topic: follow its writer and stop following
		topics(club).performItemClick(null, 1, 0);
		FunClubTopicDetailActivity other = start(FunClubTopicDetailActivity.class, nextIntent(club));
		View follow = other.findViewById(R.id.topic_detail_head_concern);
		// The wait covers both the writer's name and isShown, because the follow button appears
		// only once the topic has loaded for a writer other than the viewer.
		waitFor(() -> "大卫".equals(text(other, R.id.topic_detail_head_name)) && follow.isShown());
		follow.performClick();
		waitFor(() -> toast().equals("成功添加关注"));
		// The count must be exactly 1, so a duplicate attentions row from u1 to u3 would fail just
		// as a missing one would.
		assertEquals(1, server.store.where("attentions", "userId", "u1").stream().filter(r -> "u3".equals(r.get("toUserId"))).count());
		// Settling between the taps lets the follow request finish, so the second tap acts on the
		// followed state and stops following.
		settle(200);
		follow.performClick();
		waitFor(() -> toast().equals("取消关注成功"));
		assertEquals(0, server.store.where("attentions", "userId", "u1").stream().filter(r -> "u3".equals(r.get("toUserId"))).count());

		// post a topic with a photo from the album, cropped
		club.findViewById(R.id.personal_funclub_release_talk).performClick();
		Intent toRelease = nextIntent(club);
		ReleaseTopicActivity release = start(ReleaseTopicActivity.class, toRelease);
		((TextView) release.findViewById(R.id.release_topic_cedit_title)).setText("应援物");
		((TextView) release.findViewById(R.id.release_topic_cedit_Content)).setText("灯牌做好了");
		release.findViewById(R.id.release_topic_img_Photo).performClick();
		// The photo button opens a PopupWindow, read from the application shadow; its pop_local
		// entry fires the GET_CONTENT intent checked below.
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.pop_local).performClick();
		Intent album = nextIntent(release);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picked = new File(context().getCacheDir(), "picked.jpg");
		writeJpeg(picked);
		// Handing back a file URI makes the screen fire a crop intent next, instead of using the
		// picked file as it is.
		shadowOf(release).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = nextIntent(release);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop output is the file named in EXTRA_OUTPUT, so the test writes a JPEG there
		// itself and then returns RESULT_OK with no data.
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(release).receiveResult(crop, Activity.RESULT_OK, null);
		// The clear button appears only once a photo is attached.
		assertEquals(View.VISIBLE, release.findViewById(R.id.release_topic_imgbtn_Clear).getVisibility());
		release.findViewById(R.id.release_topic_confirm).performClick();
		// Confirm uploads in the background, so the wait is on the screen finishing rather than on
		// the toast.
		waitFor(release::isFinishing);
		assertEquals("发布成功", toast());
		Map<String, Object> posted = server.store.where("backingChats", "title", "应援物").get(0);
		assertEquals("k1", posted.get("backingId"));
		assertEquals("u1", posted.get("userId"));
		assertEquals("灯牌做好了", posted.get("content"));
		// A file of more than 100 bytes under the posted fileUrl shows that the image body reached
		// the store, not just its name.
		assertTrue(server.store.files.get(posted.get("fileUrl")).length > 100);

		// Robolectric does not pass a finished activity's result to its caller on its own, so the
		// starting intent and the release screen's result code are delivered by hand; the club
		// then reloads and lists the new topic first among 3.
		shadowOf(club).receiveResult(toRelease, shadowOf(release).getResultCode(), null);
		waitFor(() -> rows(topics(club)).size() == 3);
		assertTrue(rows(topics(club)).get(0).startsWith("应援物|阿飞"));
	}

	/**
	 * Writes a 64x64 image of one opaque colour as JPEG at quality 90; mkdirs is needed because
	 * the crop output path may sit in a folder that does not exist yet.
	 */
	private static void writeJpeg(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFE0393E);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void postingAndReplyingAreCheckedAndServerRefusalsShow() {
		// logged out: the club opens, posting is refused
		Intent open = new Intent(context(), PersonalFunClubActivity.class).putExtra("fdId", "k1").putExtra("fdName", "小美粉丝团");
		PersonalFunClubActivity guest = start(PersonalFunClubActivity.class, open);
		waitFor(() -> topics(guest).getAdapter().getCount() > 2);
		guest.findViewById(R.id.personal_funclub_release_talk).performClick();
		assertEquals("未登录", toast());
		// Null proves that the refused tap started no screen.
		assertNull(nextIntent(guest));

		login("13800000002", "123456");
		// 小美 is in 莉莉's club, which has no topics yet
		PersonalFunClubActivity club = openClub(1);
		assertEquals("莉莉瑜伽团", text(club, R.id.personal_funclub_title));
		// A club with no topics is reported by toast, so the wait is on that toast rather than on
		// the list.
		waitFor(() -> toast().equals("该后援会没有话题"));

		club.findViewById(R.id.personal_funclub_release_talk).performClick();
		ReleaseTopicActivity release = start(ReleaseTopicActivity.class, nextIntent(club));
		// Each confirm below stops at the first missing field, in the order title, content, image;
		// the settle and the unchanged count show that none of them reached the server.
		int before = server.store.table("backingChats").size();
		release.findViewById(R.id.release_topic_confirm).performClick();
		assertEquals("请输入标题", toast());
		((TextView) release.findViewById(R.id.release_topic_cedit_title)).setText("第一课");
		release.findViewById(R.id.release_topic_confirm).performClick();
		assertEquals("请添加内容", toast());
		((TextView) release.findViewById(R.id.release_topic_cedit_Content)).setText("拜日式");
		release.findViewById(R.id.release_topic_confirm).performClick();
		assertEquals("请添加图片", toast());
		settle(200);
		assertEquals(before, server.store.table("backingChats").size());
		assertFalse(release.isFinishing());

		// a reply the server no longer has: its refusal is shown
		Intent detail = new Intent(context(), FunClubTopicDetailActivity.class).putExtra("topicId", "bc1").putExtra("fdName", "小美粉丝团");
		FunClubTopicDetailActivity topic = start(FunClubTopicDetailActivity.class, detail);
		ListView replies = (ListView) topic.findViewById(R.id.topic_detail_dropdownlv);
		waitFor(() -> rows(replies).size() == 1 && rows(replies).get(0).contains("谢谢大家"));
		// Commit with an empty reply box adds nothing, so the store still holds the single reply.
		topic.findViewById(R.id.btn_Commit).performClick();
		settle(200);
		assertEquals(1, server.store.where("backingReplies", "backingChatId", "bc1").size());
		// Clearing the table only after the reply is on screen leaves the delete aiming at a row
		// the server has lost, so the server's refusal is what shows.
		server.store.table("backingReplies").clear();
		replies.getAdapter().getView(2, null, replies).findViewById(R.id.text_Delete).performClick();
		waitFor(() -> toast().equals("回复不存在"));
	}
}
