/*
 * Publishes photo posts through the write screen and checks what the server stores. pickFromAlbum
 * drives the upload tile's dialog, answers the album intent with a file Uri and waits for the
 * picture counter, and posted finds a stored item by its title. The first test follows one picture
 * into the upload directory and back into the photo channel's list. The second gives a wallpaper
 * one large picture and one 32x32 picture and checks that only the large one is published.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.BizhiActivity;
import com.landedor.ui.channel.ShaituActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image post: the photo channel's write button, a picture from the album (uploaded), a label, a title; the server holds the post with the upload and the channel lists it. A wallpaper leaves out pictures below its size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteShaituActivityNewTest {

	/** The upload tile's "从相册选取": the album answers with the picture file; waits until the upload is listed. */
	private static void pickFromAlbum(final Activity write, File picture, final int count) throws Exception {
		((ViewGroup) write.findViewById(R.id.shaitu_write_ll_image)).getChildAt(0).performClick();
		// Item 0 of the tile's dialog starts the album pick that is checked below.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(write).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// count is the total after this pick, so a second pick waits for a counter beginning "2/";
		// the wait gives up after 10000 ms.
		AppHost.until(count + " pictures", 10000, new AppHost.Check() {
			public boolean done() {
				return AppHost.text(write, R.id.shaitu_write_tv_image_count).startsWith(count + "/");
			}
		});
	}

	/**
	 * Returns the first stored item with this title, or null when none matches.
	 */
	private static JSONObject posted(String title) {
		for (JSONObject item : AppHost.server().store.items) {
			if (title.equals(item.getString("title"))) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void uploadsPictureAndPublishesPhotoPost() throws Exception {
		Activity channel = AppHost.channel(ShaituActivity.class, "shaitu", "美图");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteShaituActivityNew.class, write.getClass());
		WriteHost.pickLabel(write);
		pickFromAlbum(write, new File("stubs/data/img/p1.png"), 1);

		((EditText) write.findViewById(R.id.shaitu_write_et_title)).setText("傍晚的云");
		write.findViewById(R.id.shaitu_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		JSONObject posted = posted("傍晚的云");
		assertNotNull(posted);
		assertEquals("shaitu", posted.getString("type"));
		// image_array holds the uploaded file's name, and that file must exist under the server's
		// upload directory.
		assertTrue(new File(AppHost.server().store.uploadDir, posted.getJSONArray("image_array").getString(0)).exists());

		AppHost.returnResult(channel, write.getIntent(), write);
		assertTrue(WriteHost.shows(channel, "傍晚的云"));
	}

	@Test
	public void wallpaperLeavesOutPicturesBelowItsSize() throws Exception {
		Activity channel = AppHost.channel(BizhiActivity.class, "bizhi", "壁纸");
		Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		WriteHost.pickLabel(write);
		// A 1200x900 PNG written to a temporary file; this is the picture that stays in the post.
		File big = File.createTempFile("wallpaper", ".png");
		Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.CYAN);
		FileOutputStream out = new FileOutputStream(big);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pickFromAlbum(write, big, 1);
		// The counter still reaches 2 here; the small picture is left out only when the post is
		// published.
		pickFromAlbum(write, new File("stubs/data/img/p2.png"), 2);// 32x32

		((EditText) write.findViewById(R.id.shaitu_write_et_title)).setText("海上的云");
		write.findViewById(R.id.shaitu_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);
		// One of the two pictures failed the wallpaper size, and the toast reports that count.
		assertEquals("壁纸发布成功，其中您有1张图片不符合壁纸发布尺寸要求，没有通过审核。", ShadowToast.getTextOfLatestToast());
		JSONObject posted = posted("海上的云");
		assertEquals("bizhi", posted.getString("type"));
		assertEquals(1, posted.getJSONArray("image_array").size());
	}
}
