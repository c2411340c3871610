package com.landedor.ui.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image post: the photo channel's write button, a picture from the album (uploaded), a label, a title; the server holds the post with the upload and the channel lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteShaituActivityNewTest {

	@Test
	public void uploadsPictureAndPublishesPhotoPost() throws Exception {
		Activity channel = WriteHost.channel(ShaituActivity.class, "shaitu", "美图");
		final Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteShaituActivityNew.class, write.getClass());
		WriteHost.pickLabel(write);

		// the upload tile: "从相册选取" opens the album; it answers with a picture
		((ViewGroup) write.findViewById(R.id.shaitu_write_ll_image)).getChildAt(0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		Intent pick = shadowOf(write).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/data/img/p1.png"))));
		WriteHost.await(new WriteHost.Until() {
			public boolean done() {
				return WriteHost.text(write, R.id.shaitu_write_tv_image_count).startsWith("1/");
			}
		});
		assertEquals(1, AppHost.server().store.uploadDir.list().length);

		((EditText) write.findViewById(R.id.shaitu_write_et_title)).setText("傍晚的云");
		write.findViewById(R.id.shaitu_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		JSONObject posted = null;
		for (JSONObject item : AppHost.server().store.items) {
			if ("傍晚的云".equals(item.getString("title"))) {
				posted = item;
			}
		}
		assertNotNull(posted);
		assertEquals("shaitu", posted.getString("type"));
		assertEquals(AppHost.server().store.uploadDir.list()[0], posted.getJSONArray("image_array").getString(0));

		WriteHost.returnTo(channel, write.getIntent(), write);
		assertTrue(WriteHost.shows(channel, "傍晚的云"));
	}
}
