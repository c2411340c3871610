/*
 * Publishes a selfie, which goes through crop and filter screens before its upload. The test
 * mounts external storage, makes its DCIM folder and picks p2.png from the album. It then writes
 * the crop's output file itself, confirms the EditPhotoActivity filter screen, hands its result
 * back to the write screen and waits for the picture counter. Finally it submits and checks that
 * the one stored image name is the one file in the server's upload directory.
 */
package com.landedor.ui.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.ui.channel.ZipaiActivity;
import com.landedor.ui.single.EditPhotoActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A selfie: the selfie channel's write button, a picture from the album, the crop, the filter screen's OK, the upload; the server holds the post with the uploaded picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteZipaiActivityTest {

	@Test
	public void cropsFiltersUploadsAndPublishesSelfie() throws Exception {
		// a device with its card in, and the card's camera folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Activity channel = AppHost.channel(ZipaiActivity.class, "zipai", "自拍");
		final Activity write = WriteHost.writeSignedIn(channel, "anan@example.com", "123456");
		assertEquals(WriteZipaiActivity.class, write.getClass());
		WriteHost.pickLabel(write);

		((ViewGroup) write.findViewById(R.id.shaitu_write_ll_image)).getChildAt(0).performClick();
		// Item 1 of this tile's dialog starts the album pick.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(write).getNextStartedActivity();
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/data/img/p2.png"))));
		// the crop writes its picture where the "output" extra says
		Intent crop = shadowOf(write).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		FileOutputStream out = new FileOutputStream(cropped);
		// The crop screen does not run here, so p2.png is decoded and written as a JPEG at quality
		// 90 to the output path the crop intent named.
		BitmapFactory.decodeStream(new FileInputStream("stubs/data/img/p2.png")).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The crop result carries no data; the picture exists only in the file written above.
		shadowOf(write).receiveResult(crop, Activity.RESULT_OK, new Intent());

		Intent editIntent = shadowOf(write).getNextStartedActivity();
		assertEquals(EditPhotoActivity.class.getName(), editIntent.getComponent().getClassName());
		Activity edit = AppHost.open(editIntent);
		edit.findViewById(R.id.main_activity_image_filter_bt_ok).performClick();
		// Waits for the filter screen to finish before its result is handed back.
		WriteHost.awaitFinish(edit);
		AppHost.returnResult(write, editIntent, edit);
		// The counter starts with "1/" once the picture is listed; the wait lasts up to 10000 ms.
		AppHost.until("the picture", 10000, new AppHost.Check() {
			public boolean done() {
				return AppHost.text(write, R.id.shaitu_write_tv_image_count).startsWith("1/");
			}
		});

		((EditText) write.findViewById(R.id.shaitu_write_et_title)).setText("周末的我");
		write.findViewById(R.id.shaitu_write_bt_submit).performClick();
		WriteHost.awaitFinish(write);

		JSONObject posted = null;
		for (JSONObject item : AppHost.server().store.items) {
			if ("周末的我".equals(item.getString("title"))) {
				posted = item;
			}
		}
		assertNotNull(posted);
		assertEquals("zipai", posted.getString("type"));
		assertEquals(1, posted.getJSONArray("image_array").size());
		// This holds only while the upload directory has exactly this one file.
		assertEquals(AppHost.server().store.uploadDir.list()[0], posted.getJSONArray("image_array").getString(0));
	}
}
