/*
 * Walks from the image channel to post 103's detail list, then from its second image's menu to
 * PicFinalActivity, and saves the picture shown. Each step waits with until for the asynchronous
 * server reply before touching views, because rows and the pager adapter appear only after it. The
 * server item's image_array sets the expected page count and the saved file's name.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.landedor.AppHost;
import com.landedor.model.Shaitu;
import com.landedor.ui.channel.ImageChannelTest;
import com.landedor.ui.channel.ImageScreens;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.landedor.AppHost.item;
import static com.landedor.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen image pager, opened from a post's image menu ("查看原图"), and its save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicFinalActivityTest {

	@Test
	public void originalPicturesOpenAtTheTappedImageAndOneIsSaved() throws Exception {
		Activity grid = ImageChannelTest.channel(R.id.main_metro_rl_zipai, "今日最新");
		ImageChannelTest.waitForCells(grid);
		// Only rows the list has laid out are searched; if post 103 is not among them, cell stays
		// null.
		View cell = null;
		ListView lv = ImageScreens.list(grid);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(R.id.zp_list_item_ll_image3);
			if (v != null && v.getTag() != null && ((Shaitu) v.getTag()).getId() == 103)
				cell = v;
		}
		final Activity detail = ImageScreens.open(grid, cell);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				ListView rows = (ListView) detail.findViewById(R.id.shaitu_final_lv);
				return rows != null && rows.getAdapter() != null;
			}
		});
		// the second image's row (rows: header, title, images...)
		final ListView rows = (ListView) detail.findViewById(R.id.shaitu_final_lv);
		// Position 3 is the second image, so the pager should later open at index 1.
		rows.setSelection(3);
		// The wait also requires the top row to be an image row, because setSelection only takes
		// effect after layout.
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return rows.getFirstVisiblePosition() == 3 && rows.getChildAt(0).findViewById(R.id.sfili_ll_image) != null;
			}
		});
		rows.getChildAt(0).findViewById(R.id.sfili_ll_image).performClick();
		// Item 0 of the image menu opens the original pictures.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final Activity pic = AppHost.openNext(3000);
		assertEquals(PicFinalActivity.class, pic.getClass());
		assertEquals(1, pic.getIntent().getIntExtra("position", -1));
		final ViewPager pager = AppHost.find(pic.getWindow().getDecorView(), ViewPager.class);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				return pager.getAdapter() != null;
			}
		});
		JSONArray images = item(103).getJSONArray("image_array");
		// The pager has one page for each entry of the post's image_array.
		assertEquals(images.size(), pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// save the shown picture
		pic.findViewById(R.id.pic_final_bt_more).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until("the server's reply", 10000, new AppHost.Check() {
			public boolean done() {
				String toast = ShadowToast.getTextOfLatestToast();
				return toast != null && toast.startsWith("图片已保存到:");
			}
		});
		// The file is named after image_array entry 1, the picture on screen, under the gexing
		// folder of external storage; a non-zero length shows it was written.
		File saved = new File(Environment.getExternalStorageDirectory(), "gexing/" + images.getString(1));
		assertTrue(saved.getPath(), saved.length() > 0);
	}
}
