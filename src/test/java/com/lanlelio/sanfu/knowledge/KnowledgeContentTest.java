package com.lanlelio.sanfu.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.activity.knowledge.VideoFillPlayer;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.js.KnowledgeJsInteration;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgeContentTest extends KnowledgeScreens {

	private static ListView replies(KnowledgeContentActivity a) {
		return (ListView) a.findViewById(R.id.dropDownListView);
	}

	/** Taps a button of the reply row at the given index of the reply list. */
	private void tapRow(KnowledgeContentActivity a, int index, int id) {
		ListView l = replies(a);
		l.getAdapter().getView(l.getHeaderViewsCount() + index, null, l).findViewById(id).performClick();
		settle(0);
	}

	private Map<String, Object> favorite(String infoId, String userId) {
		for (Map<String, Object> f : server.store.where("favorites", "userId", userId)) {
			if (Store.str(f, "infoId").equals(infoId)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void articlePageWithRepliesAndFavourite() throws Exception {
		login("13800000002", "123456");
		KnowledgeContentActivity a = open(R.id.btn_Celebrity, "专访：街舞冠军的一天");
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("InformationAction!toWapDetail?fdId=i1&show=0"));
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		waitFor(() -> listShows(replies(a), "偶像！") && listShows(replies(a), "太拼了"));
		assertEquals("名人", ((TextView) a.findViewById(R.id.title)).getText().toString());

		// the page's images open full size through the JS interface
		((KnowledgeJsInteration) shadowOf(web).getJavascriptInterface("downNetImage"))
				.openImage("http://img.portal.example/img/photo4.png");
		Intent image = nextIntent(a);
		assertEquals(TouchImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://img.portal.example/img/photo4.png", image.getStringExtra("URL"));

		// reply to 阿飞's reply (the older of the two)
		tapRow(a, 1, R.id.text_Reply);
		TextView edit = (TextView) a.findViewById(R.id.cedit_Reply);
		assertEquals("@阿飞:  ", edit.getText().toString());
		edit.append("加油");
		a.findViewById(R.id.btn_Commit).performClick();
		waitFor(() -> listShows(replies(a), "加油"));
		screenshot(a, "k_article");
		Map<String, Object> r = server.store.find("infoReplies", "content", "加油");
		assertEquals("u2", Store.str(r, "userId"));
		assertEquals("u1", Store.str(r, "toUserId"));
		assertEquals("", edit.getText().toString());

		// delete it again: the newest row is ours and offers delete
		tapRow(a, 0, R.id.text_Delete);
		waitFor(() -> !listShows(replies(a), "加油"));
		assertNull(server.store.find("infoReplies", "content", "加油"));

		// favourite, then unmark
		collect(a);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(favorite("i1", "u2"));
		assertTrue(collect(a).getIntent().getBooleanExtra("isCollected", false));
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(favorite("i1", "u2"));
	}

	@Test
	public void videoPageCountsViewAndPlays() {
		login("13800000002", "123456");
		KnowledgeContentActivity a = open(R.id.btn_Video, "三分钟学会交叉步");
		assertEquals("视频", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(showsText(a.getWindow().getDecorView(), "视频：三分钟学会交叉步"));
		waitFor(() -> Store.num(server.store.find("infos", "id", "v1"), "viewcount") == 901);

		a.findViewById(R.id.squImg).performClick();
		Intent play = nextIntent(a);
		assertEquals(VideoFillPlayer.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("isNeedFullScreen", false));
		VideoFillPlayer p = start(VideoFillPlayer.class, play);
		assertEquals(((KnowledgeInfoBean) a.getIntent().getSerializableExtra("info")).getImgUrl(),
				shadowOf((android.widget.VideoView) p.findViewById(R.id.video_view)).getVideoURIString());
		p.findViewById(R.id.play).performClick();
		assertEquals("暂停", ((TextView) p.findViewById(R.id.play)).getText().toString());
	}

	@Test
	public void withoutLoginReplyIsRefusedAndNothingIsCounted() {
		KnowledgeContentActivity a = open(R.id.btn_Video, "三分钟学会交叉步");
		settle(300);
		assertEquals(900, Store.num(server.store.find("infos", "id", "v1"), "viewcount"));
		int before = server.store.table("infoReplies").size();
		((TextView) a.findViewById(R.id.cedit_Reply)).setText("   ");
		a.findViewById(R.id.btn_Commit).performClick();
		assertNull(nextIntent(a));
		((TextView) a.findViewById(R.id.cedit_Reply)).setText("好");
		a.findViewById(R.id.btn_Commit).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(com.lanlelio.sanfu.activity.login.LoginActivity.class.getName(),
				nextIntent(a).getComponent().getClassName());
		settle(200);
		assertEquals(before, server.store.table("infoReplies").size());
		// the share sheet opens at once, as for a guest
		a.findViewById(R.id.imgbtn_titlebar_right).performClick();
		Intent sheet = shadowOf(a).getNextStartedActivityForResult().intent;
		assertFalse(sheet.getBooleanExtra("isStateLogined", true));
		assertFalse(sheet.getBooleanExtra("isCollected", true));
	}

	@Test
	public void fashionPageHasNoRepliesAndServerRefusalsAreShown() {
		login("13800000001", "123456");
		KnowledgeContentActivity a = open(R.id.btn_Fashion, "秋季穿搭：运动风");
		assertEquals("时尚", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("fdId=a1"));
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		settle(200);
		assertEquals(0, ((android.widget.HeaderViewListAdapter) replies(a).getAdapter()).getWrappedAdapter().getCount());
		// the item is gone from the server: the favourite is refused with its message
		server.store.table("infos").remove(server.store.find("infos", "id", "a1"));
		collect(a);
		waitFor(() -> "资讯不存在".equals(ShadowToast.getTextOfLatestToast()));

		// a reply removed meanwhile: the server's refusal shows and the row stays
		KnowledgeContentActivity i = open(R.id.btn_Celebrity, "专访：街舞冠军的一天");
		waitFor(() -> listShows(replies(i), "太拼了"));
		server.store.table("infoReplies").remove(server.store.find("infoReplies", "id", "ir1"));
		tapRow(i, 1, R.id.text_Delete);
		waitFor(() -> "回复不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(listShows(replies(i), "太拼了"));
	}
}
