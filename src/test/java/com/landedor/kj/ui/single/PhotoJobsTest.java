/*
 * Exercises the full-screen photo pager and the upload flow of the own albums, using
 * AlbumJobsTest's helpers to reach an album. openPhotoMenu opens an album, waits for a photo cell,
 * and taps it to reach SinglePhotoActivity. It then taps the first page's image, which brings up
 * the photo's menu dialog; the tests pick items from the latest dialog by index. stored looks up a
 * record by id in one of the server's space lists, to check what an action saved. Gallery is a
 * content provider registered under the media authority, so the picker result on the upload screen
 * points at a real picture file.
 */
package com.landedor.kj.ui.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.landedor.AppHost;
import com.landedor.kj.ui.SpaceSteps;
import com.landedor.kj.ui.fragment.AlbumJobsTest;
import com.landedor.kj.ui.itemfinal.AlbumFinalActivity;
import com.landedor.zipai.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos of the own album: the full-screen pager's menu sets the album cover or deletes the photo; photos are uploaded into an album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	/** The own album's viewer, its photo at the given cell tapped: the pager opens with the photo's menu. */
	private static Activity openPhotoMenu(String email, String albumName, final int cell) throws Exception {
		Activity home = AlbumJobsTest.openOwnAlbums(email);
		final Activity album = AlbumJobsTest.openAlbum(home, albumName);
		// The cell may be laid out only after the album's photos load, so the wait requires it to
		// exist and be shown before the click.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				View v = album.findViewById(cell);
				return v != null && v.isShown();
			}
		}));
		album.findViewById(cell).performClick();
		Activity photo = AppHost.next(SinglePhotoActivity.class);
		// The page image for position 0 is found by its tag rather than by an id. Tapping it opens
		// the menu that the tests then read as the latest dialog.
		photoView(photo.findViewById(R.id.kj_album_single_photo), 0).performClick();
		return photo;
	}

	/**
	 * Searches the view tree depth first for an ImageView whose tag equals the boxed position. A
	 * null tag or another tag never matches, because equals is called on the Integer. It returns
	 * the first match in child order, or null when there is none. In that case the caller's
	 * performClick throws a NullPointerException.
	 */
	private static View photoView(View v, int position) {
		if (v instanceof ImageView && Integer.valueOf(position).equals(v.getTag()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = photoView(((ViewGroup) v).getChildAt(i), position);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Searches the named array of the server's space store record by record. It returns null when
	 * no record has the id, which menuDeletesPhoto relies on to prove a delete.
	 */
	private static JSONObject stored(String list, long id) {
		for (Object o : AppHost.server().store.space.getJSONArray(list))
			if (((JSONObject) o).getLongValue("id") == id)
				return (JSONObject) o;
		return null;
	}

	@Test
	public void menuSetsAlbumCover() throws Exception {
		openPhotoMenu("xiaomi@example.com", "默认相册", R.id.kj_album_photo_list_item_iv_left);
		// Item 0 of the owner's menu sets the tapped photo as its album's cover; a toast reports
		// success.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return "设置成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Album 2301 is the album that was opened, and p1.png is the photo at its left cell, as
		// the stored cover shows.
		assertEquals("p1.png", stored("albums", 2301).getString("cover"));
	}

	@Test
	public void othersPhotoMenuOnlySavesOrSetsWallpaper() throws Exception {
		// Another account visits uid 1's home and reaches the same album through the visitor's
		// view.
		SpaceSteps.signIn("qingtian@example.com", "123456");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
		it.putExtra("uid", 1L);
		it.putExtra("nickname", "小米粒");
		Activity user = AppHost.open(it);
		AppHost.untilShown(user, "小米粒", 10000);
		user.findViewById(R.id.kj_user_home_ll_mypic).performClick();
		Activity visit = AppHost.next(KJVisitHomeActivity.class);
		AppHost.untilShown(visit, "默认相册", 10000);
		final Activity album = AlbumJobsTest.openAlbum(visit, "默认相册");
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				View v = album.findViewById(R.id.kj_album_photo_list_item_iv_left);
				return v != null && v.isShown();
			}
		}));
		// The album's upload button is hidden for a visitor.
		assertTrue(album.findViewById(R.id.kj_album_list_sure_bt).getVisibility() != View.VISIBLE);
		album.findViewById(R.id.kj_album_photo_list_item_iv_left).performClick();
		Activity photo = AppHost.next(SinglePhotoActivity.class);
		photoView(photo.findViewById(R.id.kj_album_single_photo), 0).performClick();
		// The visitor's photo menu has three items. The owner's menu has at least four, since
		// menuDeletesPhoto uses item 3.
		assertEquals(3, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
	}

	@Test
	public void menuDeletesPhoto() throws Exception {
		final Activity photo = openPhotoMenu("anan@example.com", "默认相册", R.id.kj_album_photo_list_item_iv_left);
		// Item 3 asks to delete the photo, and a second dialog's positive button confirms it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pager finishes after the delete.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return photo.isFinishing();
			}
		}));
		// Photo 2405, the one at the left cell, must be gone from the server's photos.
		assertNull(stored("photos", 2405));
		// The result must carry num 0. The default of -1 tells a missing extra apart from 0.
		assertEquals(0, shadowOf(photo).getResultIntent().getIntExtra("num", -1));
	}

	/** The device's gallery: one picture, found by the media store's DATA column and read as a stream. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered. It is static because Robolectric
		 * creates the provider instance itself.
		 */
		static File picture;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores every argument and always returns one row with the picture's absolute path under
		 * DATA, so any query resolves to the same file.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getAbsolutePath() });
			return c;
		}

		/**
		 * Opens the same picture read-only, whatever the uri or the requested mode.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes change nothing: insert returns null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uploadedPhotoFillsChosenAlbum() throws Exception {
		// The path is made absolute so the DATA column holds a full path that does not depend on
		// the working directory.
		Gallery.picture = new File("stubs/data/img/p3.png").getAbsoluteFile();
		Robolectric.setupContentProvider(Gallery.class, "media");
		Activity home = AlbumJobsTest.openOwnAlbums("qingtian@example.com");
		// The upload button asks for a target album first. SelectAlbumActivity's confirm is
		// pressed without changing its choice, and its result goes back to the album list.
		home.findViewById(R.id.kj_album_list_sure_bt).performClick();
		Intent selectIntent = AppHost.started(SelectAlbumActivity.class);
		Activity select = AppHost.open(selectIntent);
		select.findViewById(R.id.kj_album_select_sure_bt).performClick();
		AppHost.returnResult(home, selectIntent, select);
		// That result makes the list start UploadPhotoActivity, which is opened from the started
		// intent.
		Intent uploadIntent = AppHost.started(UploadPhotoActivity.class);
		final Activity upload = AppHost.open(uploadIntent);
		// Tapping the first image slot shows a source dialog, and item 0 starts a picker for a
		// result.
		upload.findViewById(R.id.image_item_iv_image1).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's reply is given directly: RESULT_OK with a media URI, which resolves through
		// Gallery.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The slot's delete button appearing shows that the picture was loaded into slot 1.
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				return upload.findViewById(R.id.image_item_bt_delete1).getVisibility() == View.VISIBLE;
			}
		}));
		// Confirming the upload and returning its result to the list opens AlbumFinalActivity. It
		// must show a photo cell and the album name 默认相册.
		upload.findViewById(R.id.kj_album_upload_photo_sure_bt).performClick();
		AppHost.returnResult(home, uploadIntent, upload);
		final Activity album = AppHost.next(AlbumFinalActivity.class);
		assertTrue(AppHost.waitFor(10000, new AppHost.Check() {
			public boolean done() {
				View v = album.findViewById(R.id.kj_album_photo_list_item_iv_left);
				return v != null && v.isShown();
			}
		}));
		AppHost.untilShown(album, "默认相册", 10000);
	}
}
