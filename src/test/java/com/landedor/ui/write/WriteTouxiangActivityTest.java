/*
 * Publishes a lover avatar pair. upload opens the upload tile's dialog, answers the album intent
 * with a 200x200 bitmap of one colour in the "data" extra, and waits for the counter. The test
 * switches to lover mode, uploads two colours, sets the title and submits, then checks the stored
 * post and the avatar channel's list.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.TouxiangActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An avatar pair: the avatar channel's write button, lover mode, two cropped pictures from the album (uploaded), a label; the server holds one lover post of two avatars and the channel lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteTouxiangActivityTest {

	/** The upload tile's "从相册选取": the album answers with the cropped picture in "data". */
	private static void upload(final Activity write, int color, final int count) throws Exception {
		((ViewGroup) write.findViewById(R.id.touxiang_write_ll_image)).getChildAt(0).performClick();
		// Item 1 of this tile's dialog starts the album pick; the photo test's dialog uses item 0.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(write).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		// The cropped picture comes back as a Bitmap extra, not as a file Uri.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The counter is polled until it begins with the running total, for up to 10000 ms.
		AppHost.until(count + " pictures", 10000, new AppHost.Check() {
			public boolean done() {
				return AppHost.text(write, R.id.touxiang_write_tv_image_count).startsWith(count + "/");
			}
		});
	}

	@Test
	public void publishesLoverAvatarPair() throws Exception {
		Activity channel = AppHost.channel(TouxiangActivity.class, "touxiang", "个性头像");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteTouxiangActivity.class, write.getClass());
		WriteHost.pickLabel(write);
		// Lover mode is set before the uploads, and the stored post then has is_love true.
		write.findViewById(R.id.touxiang_write_rb_lover).performClick();
		upload(write, Color.BLUE, 1);
		upload(write, Color.MAGENTA, 2);
		((EditText) write.findViewById(R.id.touxiang_write_et_title)).setText("我们的头像");
		write.findViewById(R.id.touxiang_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		// Keeps the last stored item with this title.
		JSONObject posted = null;
		for (JSONObject item : AppHost.server().store.items) {
			if ("我们的头像".equals(item.getString("title"))) {
				posted = item;
			}
		}
		assertNotNull(posted);
		assertEquals("touxiang", posted.getString("type"));
		assertTrue(posted.getBooleanValue("is_love"));
		// The two uploads become one post with two avatars, not two posts.
		assertEquals(2, posted.getJSONArray("avatars").size());

		AppHost.returnResult(channel, write.getIntent(), write);
		assertTrue(WriteHost.shows(channel, "我们的头像"));
	}
}
