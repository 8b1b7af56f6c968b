/*
 * Checks the other way of answering a one-to-one PK: writing a new topic in PublishTopicActivity,
 * opened with the "pk" extra. openPublish goes from the PK page's answer popup to the publish
 * page, pickPhoto walks through the gallery and crop requests, and chooseTopic picks a category
 * from a popup list. The first test checks the saved chat, its uploaded image and the new PK row,
 * then passes the publish result back to the PK page. The second test shows that a PK answered by
 * someone else meanwhile is refused without saving the chat.
 */
package com.lanlelio.sanfu.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.sanfu.AppTest;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.AccostPKActivity;
import com.lanlelio.sanfu.activity.accost.PublishTopicActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A one-to-one PK answered with a new topic (PublishTopicActivity's PK path). */
public class PublishPkTopicTest extends AppTest {

	private View popup(int id) {
		return shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Picks a photo from the gallery and crops it, as the phone's own pages would answer. */
	private void pickPhoto(PublishTopicActivity p) throws Exception {
		p.findViewById(R.id.img_Photo).performClick();
		popup(R.id.pop_local).performClick();
		// The photo is copied into the app's cache so it can be returned as a file Uri, the same
		// way the gallery's answer would be.
		File photo = new File(context().getCacheDir(), "pick.png");
		Files.copy(new File(server.store.dir, "img/photo4.png").toPath(), photo.toPath());
		shadowOf(p).receiveResult(nextIntent(p), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextIntent(p);
		// The page asks the crop step to write to the Uri in EXTRA_OUTPUT, so the test puts the
		// image there itself, replacing any existing file, before reporting success.
		Files.copy(photo.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The crop answer carries no data, so the page has to read the image from the output file
		// it named.
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private void chooseTopic(PublishTopicActivity p, String name) {
		p.findViewById(R.id.imgbtn_ChoiceTopic).performClick();
		// Waits until the category list has loaded and shows the wanted name, then taps it and
		// confirms with the popup's sure button.
		waitFor(() -> popup(R.id.list) != null && withText(popup(R.id.list), name) != null);
		withText(popup(R.id.list), name).performClick();
		settle(100);
		popup(R.id.btn_Sure_Popup).performClick();
	}

	private PublishTopicActivity openPublish(AccostPKActivity pk) {
		pk.findViewById(R.id.squimg_ToPk).performClick();
		popup(R.id.popbtn_Publish).performClick();
		Intent i = nextIntent(pk);
		// The "pk" extra is what makes the publish page answer the PK instead of just posting a
		// topic.
		assertTrue(i.getBooleanExtra("pk", false));
		return start(PublishTopicActivity.class, i);
	}

	private AccostPKActivity openPk() {
		AccostPKActivity pk = start(AccostPKActivity.class, new Intent().putExtra("id", "c01"));
		waitFor(() -> pk.findViewById(R.id.layout_NoToUser).getVisibility() == View.VISIBLE);
		return pk;
	}

	@Test
	public void answerAPkWithANewTopic() throws Exception {
		login("13800000002", "123456");
		AccostPKActivity pk = openPk();
		PublishTopicActivity publish = openPublish(pk);
		pickPhoto(publish);
		chooseTopic(publish, "篮球");
		((TextView) publish.findViewById(R.id.cedit_Content)).setText("我来应战：底角三分");
		publish.findViewById(R.id.btn_titlebar_right).performClick();
		waitFor(publish::isFinishing);
		assertEquals(PublishTopicActivity.PK_SUCCESS, shadowOf(publish).getResultCode());

		Map<String, Object> chat = server.store.find("chats", "content", "我来应战：底角三分");
		assertEquals("u2", chat.get("userId"));
		assertEquals("t1", chat.get("matchTypeId"));
		// The chosen photo was uploaded: the chat's fileUrl is a key in the store's files.
		assertTrue(server.store.files.containsKey(chat.get("fileUrl")));
		// The new chat becomes the second entry of the PK, after c01.
		assertEquals("[c01, " + chat.get("id") + "]", server.store.table("pks").get(0).get("chatIds").toString());

		// Pairs the publish page's result with the request the PK page actually made, so the page
		// reloads and shows the new answer.
		shadowOf(pk).receiveResult(shadowOf(pk).getNextStartedActivityForResult().intent, PublishTopicActivity.PK_SUCCESS, null);
		waitFor(() -> pk.findViewById(R.id.layout_ToUser).getVisibility() == View.VISIBLE);
		assertEquals("小美", ((TextView) pk.findViewById(R.id.text_ToUsername)).getText().toString());
		assertTrue(showsText(pk.findViewById(R.id.layout_ToUser), "底角三分"));
	}

	@Test
	public void answeredMeanwhileIsRefused() throws Exception {
		login("13800000002", "123456");
		AccostPKActivity pk = openPk();
		PublishTopicActivity publish = openPublish(pk);
		pickPhoto(publish);
		chooseTopic(publish, "篮球");
		((TextView) publish.findViewById(R.id.cedit_Content)).setText("晚了一步");
		// another user answers with c03 from his phone
		StubServer.METHODS.get("pkChat").call(server.store, Arrays.asList("c01", "c03"));
		publish.findViewById(R.id.btn_titlebar_right).performClick();
		waitFor(() -> "该PK已有人应战".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!publish.isFinishing());
		// The refusal leaves the page open and saves no chat with this content.
		assertEquals(null, server.store.find("chats", "content", "晚了一步"));
	}
}
