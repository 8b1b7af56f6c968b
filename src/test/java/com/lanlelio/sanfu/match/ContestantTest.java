/*
 * Tests the contestant pages for photo entries, video entries and finals: their loaded fields,
 * votes counted once per photo or per final, the share menu writing share logs on the stub server,
 * and the links to the reply screens. Votes are signed. The vote helper sends raw requests through
 * the app's URL builder with any signature, to show that the server rejects a signature made for
 * another user and counts a matching one. Counts are checked both on screen and in the store rows
 * reached through row and image.
 */
package com.lanlelio.sanfu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.ContestantsVideoInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsReplyActivity;
import com.lanlelio.sanfu.activity.match.MatchReplyActivity;

import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_3DESECBUtil;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Contestant pages, signed votes counted once, sharing. */
public class ContestantTest extends MatchAppTest {

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> image(String rematchId, int k) {
		return ((List<Map<String, Object>>) row("rematches", "id", rematchId).get("images")).get(k);
	}

	@Test
	public void photoEntryVotesCountOncePerPhotoAndShares() {
		login("13800000003", "abc123");
		MainActivity main = matchTab();
		tapEntry(page(main, 0), "参赛者：阿飞");
		Intent i = nextIntent(main);
		assertEquals("r1", i.getStringExtra("fdRematchId"));
		ContestantsInfoActivity c = start(ContestantsInfoActivity.class, i);
		waitFor(() -> "阿飞".equals(text(c, R.id.match_info_username)));
		assertEquals("齐舞选段", text(c, R.id.match_info_match_content));
		assertEquals("18", text(c, R.id.text_LikeNum));
		assertEquals("1", text(c, R.id.text_replyNum));
		waitFor(() -> ((ViewPager) c.findViewById(R.id.viewpager_gameshow)).getAdapter() != null);

		// The first vote raises the shown photo's count from 18 to 19, and the second tap is
		// refused without changing it.
		tap(c.findViewById(R.id.match_info_layout_Like), "投票成功");
		assertEquals("19", text(c, R.id.text_LikeNum));
		tap(c.findViewById(R.id.match_info_layout_Like), "您已经投过票了");
		assertEquals("19", text(c, R.id.text_LikeNum));
		assertEquals(19, image("r1", 0).get("good"));
		// The entry row's own count rises as well: 31 matches the first photo's 19 plus the second
		// photo's 12.
		assertEquals(31, row("rematches", "id", "r1").get("good"));

		((ViewPager) c.findViewById(R.id.viewpager_gameshow)).setCurrentItem(1);
		settle(50);
		assertEquals("12", text(c, R.id.text_LikeNum));
		tap(c.findViewById(R.id.match_info_layout_Like), "投票成功");
		assertEquals("13", text(c, R.id.text_LikeNum));
		assertEquals(13, image("r1", 1).get("good"));

		c.findViewById(R.id.match_info_layout_More).performClick();
		popup().getContentView().findViewById(R.id.share_WeChatMoments).performClick();
		// Share logs are written by the server, so the test waits for the row rather than the
		// toast.
		waitFor(() -> server.store.table("shareLogs").size() == 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("r1", server.store.table("shareLogs").get(0).get("targetId"));
		assertEquals("u3", server.store.table("shareLogs").get(0).get("userId"));
		c.findViewById(R.id.match_info_layout_More).performClick();
		popup().getContentView().findViewById(R.id.share_Weibo).performClick();
		waitFor(() -> server.store.table("shareLogs").size() == 2);
		// The extra settle checks that the second share adds exactly one more log.
		settle(200);
		assertEquals(2, server.store.table("shareLogs").size());

		c.findViewById(R.id.match_info_layout_Reply).performClick();
		Intent reply = nextIntent(c);
		assertEquals(MatchReplyActivity.class.getName(), reply.getComponent().getClassName());
		// The reply screen gets the image id of the photo now shown, the second one, not the entry
		// id.
		assertEquals("ri2", reply.getStringExtra("imgId"));
	}

	@Test
	public void videoEntryAndFinalVotes() {
		login("13800000001", "123456");
		MainActivity main = matchTab();
		// Page 1 of the match tab holds the video entry.
		View page = page(main, 1);
		tapEntry(page, "参赛者：大卫");
		ContestantsVideoInfoActivity v = start(ContestantsVideoInfoActivity.class, nextIntent(main));
		waitFor(() -> "大卫".equals(text(v, R.id.finals_info_username)));
		// The theme text is shown with a " : " prefix.
		assertEquals(" : 健身房", text(v, R.id.finals_info_situational_theme));
		assertEquals("20", text(v, R.id.finals_info_text_LikeNum));
		tap(v.findViewById(R.id.finals_info_layout_Like), "投票成功");
		assertEquals("21", text(v, R.id.finals_info_text_LikeNum));
		assertEquals(21, image("r4", 0).get("good"));

		// The finals button switches this page to the finals list. The same contestant name then
		// opens final f1, whose id is sent in the "id" extra.
		page.findViewById(R.id.btn_Finals).performClick();
		waitFor(() -> showsText(page, "参赛者：莉莉"));
		tapEntry(page, "参赛者：大卫");
		Intent i = nextIntent(main);
		assertEquals("f1", i.getStringExtra("id"));
		MatchFinalsInfoActivity f = start(MatchFinalsInfoActivity.class, i);
		waitFor(() -> "66".equals(text(f, R.id.finals_info_text_LikeNum)));
		assertEquals("男选手", text(f, R.id.finals_info_situational));
		assertEquals(" : 决赛：力量之夜", text(f, R.id.finals_info_situational_theme));
		assertEquals("1", text(f, R.id.finals_info_text_replyNum));
		tap(f.findViewById(R.id.finals_info_layout_Like), "投票成功");
		// A second vote on the same final is refused, so 66 becomes 67 only once, on screen and in
		// the store.
		tap(f.findViewById(R.id.finals_info_layout_Like), "您已经投过票了");
		assertEquals("67", text(f, R.id.finals_info_text_LikeNum));
		assertEquals(67, row("finals", "id", "f1").get("good"));
		f.findViewById(R.id.finals_info_layout_Reply).performClick();
		Intent reply = nextIntent(f);
		assertEquals(MatchFinalsReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("f1", reply.getStringExtra("imgId"));
	}

	/** Sends a vote the way the contestant pages do, with the given signature, and returns the answer. */
	private String vote(String method, String id, String userId, String sign) {
		// The one-element array lets the anonymous callback hand back the response body. Only
		// onSuccess is overridden, so a failed request never sets it and the wait does not end
		// through this callback.
		String[] answer = new String[1];
		new FinalHttp().get(UrlUtils.buildGetUrl(method, id, userId, sign), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				answer[0] = t;
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void votesNeedALoginAndTheirOwnSignature() throws Exception {
		ContestantsInfoActivity guest = start(ContestantsInfoActivity.class,
				new Intent().putExtra("fdRematchId", "r2").putExtra("fdMatchTypeId", "m1"));
		waitFor(() -> "小美".equals(text(guest, R.id.match_info_username)));
		// A guest's vote is refused with a login prompt and opens the login screen.
		tap(guest.findViewById(R.id.match_info_layout_Like), "请先登录");
		assertEquals(LoginActivity.class.getName(), nextIntent(guest).getComponent().getClassName());

		// The signature is made the same way the pages make theirs, but from the pair ri3 and u1,
		// so it does not match when u3 sends it.
		String othersSign = Secret_3DESECBUtil.encryptThreeDESECB(Secret_MD5Utils.getMD5Str("ri3|u1"));
		String answer = vote("addRematchGood", "ri3", "u3", othersSign);
		assertEquals(3, JsonUtils.getStatus(answer));
		assertEquals("签名错误，投票无效", JsonUtils.getMsg(answer));
		// A signature not made this way is refused with the same status 3.
		assertEquals(3, JsonUtils.getStatus(vote("addFinalGood", "f2", "u3", "bm90IGEgc2lnbg==")));
		// After the refusals both counts are unchanged: 45 for the photo and 58 for the final.
		assertEquals(45, image("r2", 0).get("good"));
		assertEquals(58, row("finals", "id", "f2").get("good"));
		// The same signature sent by the user it was made for is accepted with status 0, and the
		// photo's count rises from 45 to 46.
		assertEquals(0, JsonUtils.getStatus(vote("addRematchGood", "ri3", "u1", othersSign)));
		assertEquals(46, image("r2", 0).get("good"));

		// No entry has this id, so the load ends in a failure toast. The head image and the reply
		// link then start nothing, because no entry data was loaded.
		ContestantsInfoActivity gone = start(ContestantsInfoActivity.class, new Intent().putExtra("fdRematchId", "r9"));
		waitToast("获取失败");
		gone.findViewById(R.id.match_info_headImg).performClick();
		gone.findViewById(R.id.match_info_layout_Reply).performClick();
		assertNull(nextIntent(gone));
		gone.finish();
	}
}
